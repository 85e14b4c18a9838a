// Part of the backend stand-in (see BackendServer): the customer screens. It answers communities (list by
// org, search, city picker, detail, add, edit), community customers (list/search, detail, add, edit, lookup
// by phone within a community), small and micro markets (list by org, search, picker, detail, add, edit),
// market customers (list/search, detail, add, edit, lookup by credit code within a market, licence photo
// upload), and the pickers those forms use: regions by parent id (provinces under "0"), the employees of
// the caller's city, and the org tree the caller owns. Data: seed/customers.json (org tree, regions,
// employees, communities, community customers, markets, market customers). Every list is limited to the
// orgs under the caller's own department (department codes nest by prefix).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class CustomerEndpoints {
    private CustomerEndpoints() {
    }

    static final String DEPTS = "csmDepts";
    static final String DISTRICTS = "csmDistricts";
    static final String EMPLOYEES = "csmEmployees";
    static final String COMMUNITIES = "communities";
    static final String COMMUNITY_USERS = "communityUsers";
    static final String MARKETS = "xwMarkets";
    static final String MARKET_USERS = "xwUsers";
    static final String FILES = "xwFiles";

    /** Fields of a stored row that an edit never overwrites. */
    private static final String[] CREATE_FIELDS = {"createId", "createName", "createCode", "createPhone", "createTime",
            "createBy", "createById", "createByPhone", "createByDeptCode", "createInfo"};

    static void register(BackendServer b) {
        // ---- pickers ----
        b.on("GET", "authentication-api/csmDistrict/queryCsmDistrictListByParentId", r -> {
            String parentId = r.require("parentId");
            JsonArray out = new JsonArray();
            for (JsonObject d : b.store.where(DISTRICTS, d -> parentId.equals(Store.str(d, "parentId")))) out.add(d.deepCopy());
            return out;
        });
        b.on("POST", "authentication-api/csmEmployee/pageCityPage", r -> {
            JsonObject dept = dept(b.store, r.require("deptCode"));
            if (dept == null) throw new BackendServer.Fault(0, "机构不存在");
            String city = cityCode(b.store, dept);
            String name = nz(r.get("employeeName")).trim();
            String phone = nz(r.get("phone")).trim();
            List<JsonObject> rows = b.store.where(EMPLOYEES, e -> under(Store.str(e, "deptCode"), city)
                    && "1".equals(Store.str(e, "jobState"))
                    && (name.isEmpty() || nz(Store.str(e, "employeeName")).contains(name))
                    && (phone.isEmpty() || phone.equals(Store.str(e, "phone"))));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject e : rows) {
                JsonObject row = e.deepCopy();
                row.addProperty("selected", 0);
                out.add(row);
            }
            JsonObject page = Store.page(out, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
            page.remove("orderby");
            page.remove("sort");
            return page;
        });
        b.on("POST", "authentication-api/csmDept/findOwnDependsNew", r -> {
            String own = Store.str(r.user, "deptCode");
            String parentId = nz(r.get("parentid"));
            List<JsonObject> level;
            if (parentId.isEmpty()) {
                level = b.store.where(DEPTS, d -> own.equals(Store.str(d, "codenew")));
            } else {
                JsonObject parent = b.store.find(DEPTS, "id", parentId);
                if (parent == null || !under(Store.str(parent, "codenew"), own)) throw new BackendServer.Fault(0, "无权查看该机构");
                level = b.store.where(DEPTS, d -> parentId.equals(Store.str(d, "parentid")));
            }
            JsonArray out = new JsonArray();
            for (JsonObject d : level) {
                JsonObject row = d.deepCopy();
                row.addProperty("childrenCount", b.store.where(DEPTS, c -> Store.str(d, "id").equals(Store.str(c, "parentid"))).size());
                row.addProperty("isSelected", false);
                out.add(row);
            }
            return out;
        });

        // ---- communities ----
        b.on("GET", "customer-api/appCommunity/page", r -> {
            String scope = scope(r, "parentDeptCode");
            String exact = nz(r.get("communityName")).trim();
            String like = nz(r.get("communityNameLike")).trim();
            List<JsonObject> rows = b.store.where(COMMUNITIES, c -> under(Store.str(c, "deptCode"), scope)
                    && (exact.isEmpty() || exact.equals(Store.str(c, "communityName")))
                    && (like.isEmpty() || nz(Store.str(c, "communityName")).contains(like)));
            return Store.page(newestFirst(rows), r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        });
        b.on("GET", "customer-api/appCommunity/city/page", r -> {
            String city = cityCode(b.store, dept(b.store, Store.str(r.user, "deptCode")));
            String like = nz(r.get("communityNameLike")).trim();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : newestFirst(b.store.where(COMMUNITIES, c -> under(Store.str(c, "deptCode"), city)
                    && (like.isEmpty() || nz(Store.str(c, "communityName")).contains(like))))) {
                JsonObject row = c.deepCopy();
                row.addProperty("selected", 0);
                rows.add(row);
            }
            return Store.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        });
        b.on("GET", "customer-api/appCommunity", r -> community(b.store, r.require("communityId")));
        b.on("POST", "customer-api/appCommunity", r -> {
            JsonObject c = r.body.deepCopy();
            checkCommunity(b.store, r, c);
            c.addProperty("communityCode", "XQ" + (b.store.table(COMMUNITIES).size() + 1001));
            c.addProperty("isDelete", 0);
            stamp(c, r.user, "createId", "createName", "createCode", "createPhone", "createTime");
            JsonObject row = b.store.insert(COMMUNITIES, c);
            row.addProperty("communityId", "C" + Store.str(row, "id"));
            return Store.str(row, "communityId");
        });
        b.on("PUT", "customer-api/appCommunity", r -> {
            JsonObject c = community(b.store, r.require("communityId"));
            JsonObject edit = r.body.deepCopy();
            checkCommunity(b.store, r, edit);
            copyEdit(edit, c, "id", "communityId", "communityCode", "isDelete");
            stamp(c, r.user, "updateId", "updateName", "updateCode", "updatePhone", "updateTime");
            return Store.str(c, "communityId");
        });

        // ---- community customers ----
        b.on("GET", "customer-api/appCommunityUser/page", r -> {
            String scope = Store.str(r.user, "deptCode");
            String like = nz(r.get("appLike")).trim();
            List<JsonObject> rows = b.store.where(COMMUNITY_USERS, u -> under(Store.str(u, "deptCode"), scope)
                    && (like.isEmpty() || nz(Store.str(u, "customName")).contains(like) || nz(Store.str(u, "phone")).contains(like)
                    || nz(Store.str(u, "communityName")).contains(like)));
            return Store.page(newestFirst(rows), r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        });
        b.on("GET", "customer-api/appCommunityUser/queryUserByPhoneAndDeptCode/{phone}/{communityId}", r -> {
            String phone = r.require("phone");
            String communityId = r.require("communityId");
            for (JsonObject u : b.store.table(COMMUNITY_USERS)) {
                if (phone.equals(Store.str(u, "phone")) && communityId.equals(Store.str(u, "communityId"))) return u;
            }
            return null;
        });
        b.on("GET", "customer-api/appCommunityUser", r -> {
            JsonObject u = b.store.find(COMMUNITY_USERS, "id", r.require("id"));
            if (u == null) throw new BackendServer.Fault(0, "客户不存在");
            return u;
        });
        b.on("POST", "customer-api/appCommunityUser", r -> {
            JsonObject u = r.body.deepCopy();
            JsonObject c = checkCommunityUser(b.store, u, null);
            u.addProperty("communityName", Store.str(c, "communityName"));
            u.addProperty("communityCode", Store.str(c, "communityCode"));
            u.addProperty("isDelete", 0);
            deptChain(b.store, u, "provinceDeptCode", "provinceDeptName", "cityDeptCode", "cityDeptName",
                    "suppDeptCode", "suppDeptName", "statDeptCode", "statDeptName");
            stamp(u, r.user, "createId", "createName", "createCode", "createPhone", "createTime");
            return Store.str(b.store.insert(COMMUNITY_USERS, u), "id");
        });
        b.on("PUT", "customer-api/appCommunityUser", r -> {
            JsonObject u = b.store.find(COMMUNITY_USERS, "id", r.require("id"));
            if (u == null) throw new BackendServer.Fault(0, "客户不存在");
            JsonObject edit = r.body.deepCopy();
            JsonObject c = checkCommunityUser(b.store, edit, Store.str(u, "id"));
            edit.addProperty("communityName", Store.str(c, "communityName"));
            edit.addProperty("communityCode", Store.str(c, "communityCode"));
            copyEdit(edit, u, "id", "isDelete");
            deptChain(b.store, u, "provinceDeptCode", "provinceDeptName", "cityDeptCode", "cityDeptName",
                    "suppDeptCode", "suppDeptName", "statDeptCode", "statDeptName");
            stamp(u, r.user, "updateId", "updateName", "updateCode", "updatePhone", "updateTime");
            return Store.str(u, "id");
        });

        // ---- small and micro markets ----
        b.on("GET", "customer-api/appXwMarket/page", r -> {
            String scope = scope(r, "parentDeptCode");
            return Store.page(markets(b.store, scope, nz(r.get("scName")).trim()), r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        });
        b.on("GET", "customer-api/appXwMarket/select", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : markets(b.store, Store.str(r.user, "deptCode"), nz(r.get("scName")).trim())) {
                JsonObject row = m.deepCopy();
                row.addProperty("selected", 0);
                rows.add(row);
            }
            return Store.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        });
        b.on("GET", "customer-api/appXwMarket", r -> market(b.store, r.require("xwMarketId")));
        b.on("POST", "customer-api/appXwMarket", r -> {
            JsonObject m = r.body.deepCopy();
            checkMarket(b.store, m);
            stamp(m, r.user, "createById", "createBy", null, "createByPhone", "createTime");
            m.addProperty("createByDeptCode", Store.str(r.user, "deptCode"));
            JsonObject row = b.store.insert(MARKETS, m);
            row.addProperty("xwMarketId", "XW" + Store.str(row, "id"));
            if (nz(Store.str(row, "scNumber")).isEmpty()) row.addProperty("scNumber", "SC" + Store.str(row, "id"));
            return Store.str(row, "xwMarketId");
        });
        b.on("PUT", "customer-api/appXwMarket", r -> {
            JsonObject m = market(b.store, r.require("xwMarketId"));
            JsonObject edit = r.body.deepCopy();
            checkMarket(b.store, edit);
            copyEdit(edit, m, "id", "xwMarketId", "scNumber");
            stamp(m, r.user, "updateById", "updateBy", null, null, "updateTime");
            m.addProperty("updateByDeptCode", Store.str(r.user, "deptCode"));
            // The market's customers show its name, class and number.
            for (JsonObject u : b.store.where(MARKET_USERS, u -> Store.str(m, "xwMarketId").equals(Store.str(u, "xwMarketId")))) {
                marketOf(u, m);
            }
            return Store.str(m, "xwMarketId");
        });

        // ---- market customers ----
        b.on("GET", "customer-api/appXwUser/page", r -> {
            String scope = Store.str(r.user, "deptCode");
            String like = nz(r.get("nameLike")).trim();
            List<JsonObject> rows = b.store.where(MARKET_USERS, u -> under(Store.str(u, "deptCode"), scope)
                    && (like.isEmpty() || nz(Store.str(u, "xwUserName")).contains(like) || nz(Store.str(u, "scName")).contains(like)));
            return Store.page(newestFirst(rows), r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        });
        b.on("POST", "customer-api/appXwUser/queryXwUserDetail", r -> marketUser(b.store, r.require("xwUserId")));
        b.on("GET", "customer-api/appXwUser/queryByCreditCode", r -> {
            String marketId = r.require("xwMarketId");
            String creditCode = r.require("creditCode");
            for (JsonObject u : b.store.table(MARKET_USERS)) {
                if (marketId.equals(Store.str(u, "xwMarketId")) && creditCode.equals(Store.str(u, "creditCode"))) return u;
            }
            return null;
        });
        b.on("POST", "customer-api/appXwUser/uploadFile", r -> {
            String name = r.get("file");
            String size = r.get("file.size");
            if (name == null || name.isEmpty() || size == null || "0".equals(size)) throw new BackendServer.Fault(0, "请选择要上传的图片");
            JsonObject f = new JsonObject();
            f.addProperty("name", name);
            f.addProperty("size", Long.parseLong(size));
            f.addProperty("uploadBy", Store.str(r.user, "userId"));
            f.addProperty("uploadTime", now());
            b.store.insert(FILES, f);
            f.addProperty("path", "/customer-api/files/xwUser/" + Store.str(f, "id") + "/" + name);
            JsonObject out = new JsonObject();
            out.addProperty("name", name);
            out.addProperty("path", Store.str(f, "path"));
            return out;
        });
        b.on("POST", "customer-api/appXwUser", r -> {
            JsonObject u = r.body.deepCopy();
            JsonObject m = checkMarketUser(b.store, u, null);
            marketOf(u, m);
            stamp(u, r.user, "createById", "createBy", null, "createByPhone", "createTime");
            u.addProperty("createByDeptCode", Store.str(r.user, "deptCode"));
            u.addProperty("createInfo", Store.str(r.user, "realname") + " " + Store.str(u, "createTime"));
            JsonObject row = b.store.insert(MARKET_USERS, u);
            row.addProperty("xwUserId", "XU" + Store.str(row, "id"));
            row.addProperty("xwUserNumber", "KH" + Store.str(row, "id"));
            return Store.str(row, "xwUserId");
        });
        b.on("PUT", "customer-api/appXwUser", r -> {
            JsonObject u = marketUser(b.store, r.require("xwUserId"));
            JsonObject edit = r.body.deepCopy();
            JsonObject m = checkMarketUser(b.store, edit, Store.str(u, "xwUserId"));
            copyEdit(edit, u, "id", "xwUserId", "xwUserNumber");
            marketOf(u, m);
            stamp(u, r.user, null, "updateBy", null, null, "updateTime");
            u.addProperty("updateInfo", Store.str(r.user, "realname") + " " + Store.str(u, "updateTime"));
            return Store.str(u, "xwUserId");
        });
    }

    // ---- rules ----

    private static void checkCommunity(Store s, BackendServer.Request r, JsonObject c) {
        if (nz(Store.str(c, "communityName")).trim().isEmpty()) throw new BackendServer.Fault(0, "请输入小区名称");
        if (nz(Store.str(c, "provinceId")).isEmpty() || nz(Store.str(c, "cityId")).isEmpty()) throw new BackendServer.Fault(0, "请选择所在省/市/区");
        if (nz(Store.str(c, "address")).trim().isEmpty()) throw new BackendServer.Fault(0, "请输入详细地址");
        // A new community without an org picked belongs to the caller's own department.
        if (nz(Store.str(c, "deptCode")).isEmpty()) c.addProperty("deptCode", Store.str(r.user, "deptCode"));
        JsonObject d = dept(s, Store.str(c, "deptCode"));
        if (d == null) throw new BackendServer.Fault(0, "所属机构不存在");
        if (!under(Store.str(d, "codenew"), Store.str(r.user, "deptCode"))) throw new BackendServer.Fault(0, "无权操作该机构的小区");
        c.addProperty("deptName", Store.str(d, "name"));
        deptChain(s, c, "provinceDeptCode", "provinceDeptName", "cityDeptCode", "cityDeptName",
                "suppDeptCode", "suppDeptName", "statDeptCode", "statDeptName");
        String id = Store.str(c, "communityId");
        for (JsonObject o : s.where(COMMUNITIES, o -> Store.str(c, "deptCode").equals(Store.str(o, "deptCode"))
                && Store.str(c, "communityName").trim().equals(Store.str(o, "communityName")))) {
            if (!Store.str(o, "communityId").equals(id)) throw new BackendServer.Fault(0, "该机构下已有同名小区");
        }
        c.addProperty("regionCode", nz(Store.str(c, "regionId")));
        int cover = c.has("isCover") && !c.get("isCover").isJsonNull() ? c.get("isCover").getAsInt() : 0;
        c.addProperty("isCoverName", cover == 1 ? "是" : cover == 2 ? "否" : "");
    }

    /** Checks a community customer; returns its community. */
    private static JsonObject checkCommunityUser(Store s, JsonObject u, String selfId) {
        JsonObject c = s.find(COMMUNITIES, "communityId", Store.str(u, "communityId"));
        if (c == null) throw new BackendServer.Fault(0, "请选择所在小区");
        if (nz(Store.str(u, "customName")).trim().isEmpty()) throw new BackendServer.Fault(0, "请输入客户姓名");
        String phone = nz(Store.str(u, "phone"));
        if (!phone.matches("1\\d{10}")) throw new BackendServer.Fault(0, "请输入正确的手机号");
        for (JsonObject o : s.where(COMMUNITY_USERS, o -> phone.equals(Store.str(o, "phone"))
                && Store.str(c, "communityId").equals(Store.str(o, "communityId")))) {
            if (!Store.str(o, "id").equals(selfId)) throw new BackendServer.Fault(0, "该小区已有此手机号的客户");
        }
        return c;
    }

    private static void checkMarket(Store s, JsonObject m) {
        if (nz(Store.str(m, "scName")).trim().isEmpty()) throw new BackendServer.Fault(0, "请输入小微市场名称");
        JsonObject d = dept(s, Store.str(m, "deptCode"));
        if (d == null) throw new BackendServer.Fault(0, "请选择组织机构");
        if (nz(Store.str(m, "detailAddress")).trim().isEmpty()) throw new BackendServer.Fault(0, "请输入详细地址");
        m.addProperty("deptName", Store.str(d, "name"));
        deptChain(s, m, "provinceCode", "province", "cityCode", "city", "supCenterCode", "supCenter",
                "businessStationCode", "businessStation");
        JsonObject top = chain(s, d).get(0);
        m.addProperty("groupName", Store.str(top, "name"));
        int cls = m.has("scClass") ? m.get("scClass").getAsInt() : 0;
        String[] classes = {"专业市场", "商业街区", "商务楼宇", "产业园区", "其他"};
        m.addProperty("scClassName", cls >= 1 && cls <= classes.length ? classes[cls - 1] : "");
        int cover = m.has("resourceCover") ? m.get("resourceCover").getAsInt() : 0;
        m.addProperty("resourceCoverName", cover == 1 ? "是" : cover == 2 ? "否" : "");
    }

    /** Checks a market customer; returns its market. */
    private static JsonObject checkMarketUser(Store s, JsonObject u, String selfId) {
        JsonObject m = s.find(MARKETS, "xwMarketId", Store.str(u, "xwMarketId"));
        if (m == null) throw new BackendServer.Fault(0, "请选择小微市场");
        if (nz(Store.str(u, "xwUserName")).trim().isEmpty()) throw new BackendServer.Fault(0, "客户名称不能为空");
        String code = nz(Store.str(u, "creditCode")).trim();
        if (code.isEmpty()) throw new BackendServer.Fault(0, "统一社会信用代码不能为空");
        for (JsonObject o : s.where(MARKET_USERS, o -> code.equals(Store.str(o, "creditCode"))
                && Store.str(m, "xwMarketId").equals(Store.str(o, "xwMarketId")))) {
            if (!Store.str(o, "xwUserId").equals(selfId)) throw new BackendServer.Fault(0, "该市场已有此统一社会信用代码的客户");
        }
        return m;
    }

    // ---- rows ----

    private static JsonObject community(Store s, String communityId) {
        JsonObject c = s.find(COMMUNITIES, "communityId", communityId);
        if (c == null) throw new BackendServer.Fault(0, "小区不存在");
        return c;
    }

    private static JsonObject market(Store s, String xwMarketId) {
        JsonObject m = s.find(MARKETS, "xwMarketId", xwMarketId);
        if (m == null) throw new BackendServer.Fault(0, "小微市场不存在");
        return m;
    }

    private static JsonObject marketUser(Store s, String xwUserId) {
        JsonObject u = s.find(MARKET_USERS, "xwUserId", xwUserId);
        if (u == null) throw new BackendServer.Fault(0, "客户不存在");
        return u;
    }

    private static List<JsonObject> markets(Store s, String scope, String like) {
        return newestFirst(s.where(MARKETS, m -> under(Store.str(m, "deptCode"), scope)
                && (like.isEmpty() || nz(Store.str(m, "scName")).contains(like))));
    }

    /** A market customer carries its market's name, class, number and department. */
    private static void marketOf(JsonObject u, JsonObject m) {
        u.addProperty("scName", Store.str(m, "scName"));
        u.add("scClass", m.get("scClass"));
        u.addProperty("scNumber", Store.str(m, "scNumber"));
        u.addProperty("deptCode", Store.str(m, "deptCode"));
        u.addProperty("deptName", Store.str(m, "deptName"));
        u.addProperty("deptLevleName", Store.str(m, "groupName"));
    }

    // ---- departments ----

    static JsonObject dept(Store s, String code) {
        return code == null || code.isEmpty() ? null : s.find(DEPTS, "codenew", code);
    }

    /** The department and its ancestors, top first. */
    private static List<JsonObject> chain(Store s, JsonObject d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject at = d; at != null; at = s.find(DEPTS, "id", Store.str(at, "parentid"))) out.add(0, at);
        return out;
    }

    /** The code of the city-level department above (or at) the given one. */
    private static String cityCode(Store s, JsonObject d) {
        if (d == null) throw new BackendServer.Fault(0, "机构不存在");
        for (JsonObject at : chain(s, d)) if ("2".equals(Store.str(at, "level"))) return Store.str(at, "codenew");
        return Store.str(d, "codenew");
    }

    /** Fills code/name pairs per level (1 province ... 4 hall) from the row's deptCode. */
    private static void deptChain(Store s, JsonObject row, String... pairs) {
        JsonObject d = dept(s, Store.str(row, "deptCode"));
        if (d == null) return;
        for (JsonObject at : chain(s, d)) {
            int level = Integer.parseInt(Store.str(at, "level"));
            if (level * 2 > pairs.length) continue;
            row.addProperty(pairs[level * 2 - 2], Store.str(at, "codenew"));
            row.addProperty(pairs[level * 2 - 1], Store.str(at, "name"));
        }
    }

    /** The department a list is limited to: the one asked for, if it lies under the caller's own. */
    private static String scope(BackendServer.Request r, String key) {
        String own = Store.str(r.user, "deptCode");
        String asked = nz(r.get(key));
        if (asked.isEmpty()) return own;
        if (!under(asked, own)) throw new BackendServer.Fault(0, "无权查看该机构的数据");
        return asked;
    }

    private static boolean under(String code, String scope) {
        return code != null && scope != null && code.startsWith(scope);
    }

    // ---- helpers ----

    private static void copyEdit(JsonObject edit, JsonObject row, String... keep) {
        for (Map.Entry<String, JsonElement> e : edit.entrySet()) {
            if (contains(keep, e.getKey()) || contains(CREATE_FIELDS, e.getKey())) continue;
            row.add(e.getKey(), e.getValue());
        }
    }

    /** Who made a change and when, under the row's own field names (a null name is not set). */
    private static void stamp(JsonObject row, JsonObject user, String idKey, String nameKey, String codeKey, String phoneKey, String timeKey) {
        if (idKey != null) row.addProperty(idKey, Store.str(user, "userId"));
        if (nameKey != null) row.addProperty(nameKey, Store.str(user, "realname"));
        if (codeKey != null) row.addProperty(codeKey, Store.str(user, "username"));
        if (phoneKey != null) row.addProperty(phoneKey, Store.str(user, "tel"));
        if (timeKey != null) row.addProperty(timeKey, now());
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        return out;
    }

    private static boolean contains(String[] keys, String key) {
        for (String k : keys) if (k.equals(key)) return true;
        return false;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
