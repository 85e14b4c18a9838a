// Part of the backend stand-in (see BackendServer): the home screen's dashboard. It answers the
// account info, the counts of documents waiting for the user's receipt, the department's income,
// the user's code mall, the serial search, the real-name signing info and the approvals waiting for
// the user. Data: seed/home.json (homeAccounts, homeIncome, homeCodeMalls, homeSignInfos,
// homeApprovals); the counts read the stock part's claims, returns and transfers (seed/stock.json),
// the serial search the stock serials of seed/sales.json, the release count the workbench part's
// release notices and read marks.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.util.List;

final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(BackendServer b) {
        b.on("POST", "authentication-api/app/home/accountInfo", r -> {
            JsonObject account = b.store.find("homeAccounts", "userId", Store.str(r.user, "userId"));
            JsonObject out = new JsonObject();
            // A user with no remuneration account has status 0: the app then hides the money rows;
            // fee is the handling fee of one withdrawal.
            out.addProperty("status", account == null ? 0 : account.get("status").getAsInt());
            out.addProperty("type", account == null ? 0 : account.get("type").getAsInt());
            out.addProperty("fee", account == null ? "0" : Store.str(account, "fee"));
            return out;
        });
        b.on("POST", "authentication-api/app/home/receiveCount", r -> {
            String receiver = r.require("receiverId");
            JsonObject out = new JsonObject();
            out.addProperty("lyNum", pending(b, "stockClaims", receiver));
            out.addProperty("fhNum", pending(b, "stockReturns", receiver));
            out.addProperty("zlNum", pending(b, "stockTransfers", receiver));
            return out;
        });
        b.on("POST", "authentication-api/app/home/income", r -> {
            String dept = r.require("deptCode");
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject row : b.store.where("homeIncome", o -> dept.equals(Store.str(o, "deptCode")))) {
                sum = sum.add(new BigDecimal(Store.str(row, "amount")));
            }
            return sum.setScale(2).toPlainString();
        });
        b.on("GET", "authentication-api/app/home/codeMall", r -> {
            JsonObject mall = b.store.find("homeCodeMalls", "userId", Store.str(r.user, "userId"));
            if (mall == null) throw new BackendServer.Fault(0, "未开通码店");
            JsonObject out = mall.deepCopy();
            out.remove("userId");
            return out;
        });
        // Release notices of the channel the user has not read; the notices and the read marks are
        // the workbench part's (W release/notice/all, release/notice/read/{id}).
        b.on("GET", "authentication-api/app/home/releaseCount", r -> {
            String channel = r.require("channel");
            String me = Store.str(r.user, "userId");
            return b.store.where(WorkbenchEndpoints.RELEASES, n -> channel.equals(Store.str(n, "channel"))
                    && b.store.where(WorkbenchEndpoints.RELEASE_READS, m -> Store.str(n, "id").equals(Store.str(m, "noticeId"))
                    && me.equals(Store.str(m, "userId"))).isEmpty()).size();
        });
        b.on("POST", "authentication-api/app/device/search", r -> {
            String sn = r.require("devsno").trim();
            List<JsonObject> found = b.store.where(SalesEndpoints.SERIALS, o -> sn.equals(Store.str(o, "devsno")));
            return Store.page(found, r.intParam("currentPage", 1), r.intParam("pageSize", 10));
        });
        b.on("POST", "authentication-api/app/sign/info", r -> {
            String userId = r.get("currentUser") == null ? Store.str(r.user, "userId") : r.get("currentUser");
            JsonObject sign = b.store.find("homeSignInfos", "userId", userId);
            if (sign == null) throw new BackendServer.Fault(0, "未查询到签约信息");
            return sign;
        });
        b.on("POST", "workflow-api/flow/approvalProcess/queryApprovalProcessList", r -> {
            String approver = r.get("approver") == null ? Store.str(r.user, "userId") : r.get("approver");
            String status = r.get("userApprovalStatus");
            JsonArray list = new JsonArray();
            for (JsonObject row : b.store.where("homeApprovals", o -> approver.equals(Store.str(o, "approver"))
                    && (status == null || status.equals(Store.str(o, "userApprovalStatus"))))) {
                list.add(row);
            }
            JsonObject out = new JsonObject();
            out.add("list", list);
            out.addProperty("totalCount", list.size());
            return out;
        });
    }

    /** Claims, returns or transfers (the stock part's tables) waiting for the receiver: status 1, 待确认. */
    private static int pending(BackendServer b, String table, String receiver) {
        return b.store.where(table, o -> receiver.equals(Store.str(o, "receiverid")) && "1".equals(Store.str(o, "status"))).size();
    }
}
