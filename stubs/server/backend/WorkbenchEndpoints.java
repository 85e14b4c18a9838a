// Part of the backend stand-in (see BackendServer): the workbench (workbench-api/). It answers the
// batch file upload, visit sign-ins (add, modify, detail, list by month, delete), the employee's tasks
// (list by completion state, detail with remarks, complete, remarks added, edited and deleted), work
// notices (list with the user's read state, read one) and release notices (list, read one).
// Data: seed/workbench.json (visits, tasks with their employees and remarks, announcements, release
// notices); read marks are kept per user in announcementReads and releaseReads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class WorkbenchEndpoints {
    private WorkbenchEndpoints() {
    }

    static final String FILES = "workbenchFiles";
    static final String VISITS = "visits";
    static final String TASKS = "tasks";
    static final String TASK_EMPLOYEES = "taskEmployees";
    static final String REMARKS = "taskRemarks";
    static final String ANNOUNCEMENTS = "announcements";
    static final String ANNOUNCEMENT_READS = "announcementReads";
    static final String RELEASES = "releaseNotices";
    static final String RELEASE_READS = "releaseReads";

    /** completeStatus of a task employee: "0" in progress, "1" completed. */
    static final String ONGOING = "0";
    static final String DONE = "1";

    static void register(BackendServer b) {
        // ---- files ----
        b.on("POST", "workbench-api/common/file/batchUpload", r -> {
            String names = r.get("files[]");
            if (names == null || names.isEmpty()) throw new BackendServer.Fault(0, "请选择要上传的文件");
            String[] sizes = r.get("files.size[]").split("\n");
            String month = new SimpleDateFormat("yyyy/MM").format(new Date());
            JsonArray out = new JsonArray();
            String[] files = names.split("\n");
            for (int i = 0; i < files.length; i++) {
                int size = Integer.parseInt(sizes[i]);
                JsonObject f = new JsonObject();
                f.addProperty("fileName", files[i]);
                f.addProperty("byteSize", size);
                f.addProperty("fileSize", size < 1024 ? size + "B" : String.format("%.1fKB", size / 1024.0));
                b.store.insert(FILES, f);
                f.addProperty("fileDir", "/visit/" + month + "/" + Store.str(f, "id") + "_" + files[i]);
                f.addProperty("uploader", Store.str(r.user, "userId"));
                JsonObject bean = f.deepCopy();
                bean.remove("id");
                bean.remove("uploader");
                out.add(bean);
            }
            return out;
        });

        // ---- visits ----
        b.on("POST", "workbench-api/workBenchVisit/add", r -> {
            JsonObject v = visitFields(b, r, new JsonObject());
            v.addProperty("employeeId", Store.str(r.user, "userId"));
            v.addProperty("employeeName", Store.str(r.user, "realname"));
            v.addProperty("employeeCode", Store.str(r.user, "code"));
            v.addProperty("employeePhone", Store.str(r.user, "tel"));
            v.addProperty("deptCode", Store.str(r.user, "deptCode"));
            v.addProperty("deptName", Store.str(r.user, "deptName"));
            v.addProperty("visitTime", now());
            v.addProperty("updateTime", now());
            b.store.insert(VISITS, v);
            v.addProperty("visitId", Store.str(v, "id"));
            return "拜访签到成功";
        });
        b.on("POST", "workbench-api/workBenchVisit/modify", r -> {
            JsonObject v = ownVisit(b, r);
            visitFields(b, r, v);
            v.addProperty("updateTime", now());
            return "修改成功";
        });
        b.on("POST", "workbench-api/workBenchVisit/getInfoById", r -> visitBean(ownVisit(b, r)));
        b.on("POST", "workbench-api/workBenchVisit/delete", r -> {
            b.store.table(VISITS).remove(ownVisit(b, r));
            return "删除成功";
        });
        b.on("POST", "workbench-api/workBenchVisit/getListByMonth", r -> {
            String month = r.require("queryMonth");
            if (!month.matches("\\d{4}-\\d{2}.*")) throw new BackendServer.Fault(0, "月份格式错误");
            String ym = month.substring(0, 7);
            String me = Store.str(r.user, "userId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject v : b.store.table(VISITS)) {
                if (me.equals(Store.str(v, "employeeId")) && Store.str(v, "visitTime").startsWith(ym)) rows.add(visitBean(v));
            }
            rows.sort((x, y) -> Store.str(y, "visitTime").compareTo(Store.str(x, "visitTime")));
            return Store.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        });

        // ---- tasks ----
        b.on("POST", "workbench-api/workbenchTaskManagement/taskListByEmployee", r -> {
            String status = r.get("completeStatus");
            String me = Store.str(r.user, "userId");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject te : b.store.table(TASK_EMPLOYEES)) {
                if (!me.equals(Store.str(te, "employeeId"))) continue;
                if (status != null && !status.isEmpty() && !status.equals(Store.str(te, "completeStatus"))) continue;
                rows.add(taskBean(b, te));
            }
            rows.sort((x, y) -> Store.str(y, "startTime").compareTo(Store.str(x, "startTime")));
            return Store.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        });
        b.on("POST", "workbench-api/workbenchTaskManagement/taskDetailByEmployee", r -> taskBean(b, ownTask(b, r)));
        b.on("POST", "workbench-api/workbenchTaskManagement/completeTask", r -> {
            JsonObject te = ownTask(b, r);
            if (DONE.equals(Store.str(te, "completeStatus"))) throw new BackendServer.Fault(402, "该任务已完成");
            JsonObject task = b.store.find(TASKS, "taskId", Store.str(te, "taskId"));
            if (now().compareTo(Store.str(task, "endTime")) > 0) throw new BackendServer.Fault(402, "任务已截止，无法标记完成");
            te.addProperty("completeStatus", DONE);
            te.addProperty("completeStatusName", "已完成");
            te.addProperty("completeTime", now());
            return "任务已完成";
        });
        b.on("POST", "workbench-api/workbenchTaskManagement/addRemarksByEmployee", r -> {
            JsonObject te = ownTask(b, r);
            JsonObject remark = new JsonObject();
            remark.addProperty("remarksContent", remarkText(r));
            remark.addProperty("taskEmployeeId", Store.str(te, "taskEmployeeId"));
            remark.addProperty("taskId", Store.str(te, "taskId"));
            remark.addProperty("employeeId", Store.str(te, "employeeId"));
            remark.addProperty("createTime", now());
            remark.addProperty("updateTime", now());
            b.store.insert(REMARKS, remark);
            remark.addProperty("remarksId", Store.str(remark, "id"));
            return "备注已添加";
        });
        b.on("POST", "workbench-api/workbenchTaskManagement/updateRemarks", r -> {
            JsonObject remark = ownRemark(b, r);
            remark.addProperty("remarksContent", remarkText(r));
            remark.addProperty("updateTime", now());
            return "备注已修改";
        });
        b.on("POST", "workbench-api/workbenchTaskManagement/deleteRemarks", r -> {
            b.store.table(REMARKS).remove(ownRemark(b, r));
            return "备注已删除";
        });

        // ---- work notices ----
        b.on("POST", "workbench-api/announcement/queryWithReadStatusList", r -> {
            String user = r.get("userUuid") == null ? Store.str(r.user, "userId") : r.get("userUuid");
            String dept = r.get("userDeptCode") == null ? Store.str(r.user, "deptCode") : r.get("userDeptCode");
            String readStatus = r.get("readStatus");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : b.store.table(ANNOUNCEMENTS)) {
                if (!visible(a, r.get("channel"), dept)) continue;
                JsonObject info = announcement(b, a, user);
                if (readStatus != null && !readStatus.equals(Store.str(info, "readStatus"))) continue;
                info.addProperty("statusVO", "已发布");
                info.addProperty("typeVO", type(info.get("type").getAsInt()));
                rows.add(info);
            }
            rows.sort((x, y) -> Store.str(y, "publishTime").compareTo(Store.str(x, "publishTime")));
            int pageIndex = 1;
            int pageSize = Math.max(1, rows.size());
            if (r.body.has("queryHelper")) {
                JsonObject q = r.body.getAsJsonObject("queryHelper");
                pageIndex = q.has("pageIndex") ? q.get("pageIndex").getAsInt() : 1;
                pageSize = q.has("pageSize") ? q.get("pageSize").getAsInt() : 10;
            }
            JsonObject page = Store.page(rows, pageIndex, pageSize);
            JsonObject out = new JsonObject();
            out.add("list", page.get("data"));
            out.addProperty("totalCount", rows.size());
            return out;
        });
        b.on("POST", "workbench-api/announcement/queryAndRead", r -> {
            String user = r.get("userUuid") == null ? Store.str(r.user, "userId") : r.get("userUuid");
            JsonObject a = b.store.find(ANNOUNCEMENTS, "announcementId", r.require("announcementId"));
            if (a == null || !visible(a, null, Store.str(r.user, "deptCode"))) throw new BackendServer.Fault(0, "该通知不存在");
            if ("1".equals(r.get("isReading")) && !read(b, ANNOUNCEMENT_READS, "announcementId", Store.str(a, "announcementId"), user)) {
                JsonObject mark = new JsonObject();
                mark.addProperty("announcementId", Store.str(a, "announcementId"));
                mark.addProperty("userId", user);
                mark.addProperty("readTime", now());
                b.store.insert(ANNOUNCEMENT_READS, mark);
            }
            JsonObject out = new JsonObject();
            out.add("announcementVO", announcement(b, a, user));
            return out;
        });

        // ---- release notices ----
        b.on("GET", "workbench-api/release/notice/all", r -> {
            String me = Store.str(r.user, "userId");
            String read = r.get("read");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject n : b.store.table(RELEASES)) {
                if (r.get("channel") != null && !r.get("channel").equals(Store.str(n, "channel"))) continue;
                JsonObject info = release(b, n, me);
                if (read != null && !read.isEmpty() && !read.equals(Store.str(info, "read"))) continue;
                rows.add(info);
            }
            rows.sort((x, y) -> Store.str(y, "createTime").compareTo(Store.str(x, "createTime")));
            JsonObject page = Store.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
            JsonObject out = new JsonObject();
            out.add("data", page.get("data"));
            out.addProperty("totalCount", rows.size());
            return out;
        });
        b.on("GET", "workbench-api/release/notice/read/{id}", r -> {
            String me = Store.str(r.user, "userId");
            JsonObject n = b.store.find(RELEASES, "id", r.require("id"));
            if (n == null || !r.require("channel").equals(Store.str(n, "channel"))) throw new BackendServer.Fault(0, "该发版通知不存在");
            if (!read(b, RELEASE_READS, "noticeId", Store.str(n, "id"), me)) {
                JsonObject mark = new JsonObject();
                mark.addProperty("noticeId", Store.str(n, "id"));
                mark.addProperty("userId", me);
                mark.addProperty("readTime", now());
                b.store.insert(RELEASE_READS, mark);
            }
            return release(b, n, me);
        });
    }

    /** Copies the visit's editable fields from the request body into the row; customer and content are needed. */
    private static JsonObject visitFields(BackendServer b, BackendServer.Request r, JsonObject v) {
        String customer = r.get("visitCustomer");
        String content = r.get("visitContent");
        if (customer == null || customer.trim().isEmpty()) throw new BackendServer.Fault(0, "请输入拜访对象");
        if (content == null || content.trim().isEmpty()) throw new BackendServer.Fault(0, "请输入拜访内容");
        v.addProperty("visitCustomer", customer);
        v.addProperty("visitContent", content);
        v.addProperty("visitAddress", r.get("visitAddress") == null ? "" : r.get("visitAddress"));
        JsonArray pictures = new JsonArray();
        if (r.body.has("workBenchVisitPictures")) {
            for (JsonElement p : r.body.getAsJsonArray("workBenchVisitPictures")) {
                String url = Store.str(p.getAsJsonObject(), "pictureUrl");
                if (url == null || url.isEmpty()) continue;
                JsonObject pic = new JsonObject();
                pic.addProperty("pictureUrl", url);
                pictures.add(pic);
            }
        }
        if (pictures.size() > 9) throw new BackendServer.Fault(0, "图片最多9张");
        v.add("workBenchVisitPictures", pictures);
        return v;
    }

    /** The user's own visit named by visitId, or a refusal. */
    private static JsonObject ownVisit(BackendServer b, BackendServer.Request r) {
        JsonObject v = b.store.find(VISITS, "visitId", r.require("visitId"));
        if (v == null || !Store.str(r.user, "userId").equals(Store.str(v, "employeeId"))) {
            throw new BackendServer.Fault(0, "拜访记录不存在");
        }
        return v;
    }

    private static JsonObject visitBean(JsonObject v) {
        JsonObject bean = v.deepCopy();
        bean.remove("id");
        return bean;
    }

    /** The user's own task assignment named by taskEmployeeId, or a refusal. */
    private static JsonObject ownTask(BackendServer b, BackendServer.Request r) {
        JsonObject te = b.store.find(TASK_EMPLOYEES, "taskEmployeeId", r.require("taskEmployeeId"));
        if (te == null || !Store.str(r.user, "userId").equals(Store.str(te, "employeeId"))) {
            throw new BackendServer.Fault(0, "任务不存在");
        }
        return te;
    }

    /** The user's own remark named by remarksId, or a refusal. */
    private static JsonObject ownRemark(BackendServer b, BackendServer.Request r) {
        JsonObject remark = b.store.find(REMARKS, "remarksId", r.require("remarksId"));
        if (remark == null || !Store.str(r.user, "userId").equals(Store.str(remark, "employeeId"))) {
            throw new BackendServer.Fault(0, "备注不存在");
        }
        return remark;
    }

    private static String remarkText(BackendServer.Request r) {
        String text = r.get("remarksContent");
        if (text == null || text.trim().isEmpty()) throw new BackendServer.Fault(0, "请输入任务备注");
        if (text.length() > 255) throw new BackendServer.Fault(0, "备注不超过255字");
        return text;
    }

    /** A task as the app's TaskBean: the task joined with the employee's assignment and remarks. */
    private static JsonObject taskBean(BackendServer b, JsonObject te) {
        JsonObject task = b.store.find(TASKS, "taskId", Store.str(te, "taskId")).deepCopy();
        for (String k : te.keySet()) task.add(k, te.get(k));
        task.remove("id");
        JsonArray remarks = new JsonArray();
        for (JsonObject remark : b.store.table(REMARKS)) {
            if (!Store.str(te, "taskEmployeeId").equals(Store.str(remark, "taskEmployeeId"))) continue;
            JsonObject copy = remark.deepCopy();
            copy.remove("id");
            remarks.add(copy);
        }
        task.add("remarks", remarks);
        return task;
    }

    /** Published, on the channel asked for (any when null) and meant for the department (or for all). */
    private static boolean visible(JsonObject a, String channel, String dept) {
        if (a.get("publishStatus").getAsInt() != 1) return false;
        if (channel != null) {
            boolean on = false;
            for (JsonElement c : a.getAsJsonArray("channels")) on |= channel.equals(Store.str(c.getAsJsonObject(), "channel"));
            if (!on) return false;
        }
        JsonArray scopes = a.getAsJsonArray("scopes");
        if (scopes.size() == 0) return true;
        for (JsonElement s : scopes) if (String.valueOf(dept).equals(Store.str(s.getAsJsonObject(), "deptCode"))) return true;
        return false;
    }

    private static JsonObject announcement(BackendServer b, JsonObject a, String user) {
        JsonObject info = a.deepCopy();
        info.addProperty("readStatus", read(b, ANNOUNCEMENT_READS, "announcementId", Store.str(a, "announcementId"), user) ? 1 : 0);
        return info;
    }

    private static JsonObject release(BackendServer b, JsonObject n, String user) {
        JsonObject info = n.deepCopy();
        info.addProperty("read", read(b, RELEASE_READS, "noticeId", Store.str(n, "id"), user));
        return info;
    }

    private static boolean read(BackendServer b, String table, String key, String id, String user) {
        return !b.store.where(table, m -> id.equals(Store.str(m, key)) && String.valueOf(user).equals(Store.str(m, "userId"))).isEmpty();
    }

    private static String type(int type) {
        return type == 2 ? "营销活动" : type == 3 ? "政策" : "通知公告";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
