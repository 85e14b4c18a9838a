// Part of the backend stand-in (see BackendServer): stock claims and returns between a warehouse and
// its staff (material-api/AppTminal/*, AppRelease/*), the staff and stock pickers (znhhuo/personSelect,
// personStoreSelect, lyPersonStoreSelect, materialCommons/selectDomainSuiXiao), and station transfers
// between staff (znhhuo/*, materialCommons/materialToAuditOrder, KuCunSeach/kucunDevSearchzlcx).
// Data: seed/stock.json (goods, serial devices, batch stock by warehouse or person, staff, claims,
// returns, transfers). A claim moves its serials/quantities from the warehouse to the person when it
// is made, a return moves them back; a revoke undoes that while the order is pending and is refused
// (402) once the order is confirmed, refused or revoked (receivers confirm in the app's Flutter pages
// 领用确认 / 返还确认, not answered here; the seed holds confirmed orders). A transfer reserves the
// serials it asks for and moves them (or the quantities) to the asking person only when the giving
// person approves it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StockEndpoints {
    private StockEndpoints() {
    }

    static final String SKUS = "stockSkus";
    static final String DEVICES = "stockDevices";
    static final String BATCH = "stockBatch";
    static final String STAFF = "stockStaff";
    static final String CLAIMS = "stockClaims";
    static final String RETURNS = "stockReturns";
    static final String TRANSFERS = "stockTransfers";

    /** Device states: in a warehouse, held by a person (sellable / faulty), reserved by a pending transfer. */
    static final String IN_STORE = "1";
    static final String FAULTY = "3";
    static final String TRANSFERRING = "5";
    static final String HELD = "7";

    /** Claim/return/transfer states: pending, refused, confirmed, revoked. */
    static final String PENDING = "1";
    static final String REFUSED = "2";
    static final String CONFIRMED = "3";
    static final String REVOKED = "4";

    private static int seq = 0;

    static void register(BackendServer b) {
        // ---- claims (领用分发) ----
        b.on("POST", "material-api/AppTminal/list", r -> orderList(b.store, CLAIMS, r));
        b.on("POST", "material-api/AppTminal/listDetail", r -> orderDetail(order(b.store, CLAIMS, r)));
        b.on("POST", "material-api/AppTminal/revocationForTminal", r -> revokeClaim(b.store, order(b.store, CLAIMS, r)));
        b.on("POST", "material-api/AppTminal/verifyInvDev", r -> {
            JsonArray out = new JsonArray();
            for (String sn : split(r.require("devsno"))) {
                JsonObject d = b.store.find(DEVICES, "devsno", sn);
                String msg = "";
                if (d == null) msg = "串码不存在";
                else if (!str(d, "storeId").equals(r.require("storeId"))) msg = "该串码不属于本仓库";
                else if (!IN_STORE.equals(str(d, "status")) || !str(d, "holderId").isEmpty()) msg = stateText(d);
                out.add(barcode(b.store, sn, d, msg));
            }
            return out;
        });
        b.on("POST", "material-api/AppTminal/applyForTminal", r -> applyClaim(b.store, r));

        // ---- returns (领用返还) ----
        b.on("POST", "material-api/AppRelease/list", r -> orderList(b.store, RETURNS, r));
        b.on("POST", "material-api/AppRelease/listDetail", r -> orderDetail(order(b.store, RETURNS, r)));
        b.on("POST", "material-api/AppRelease/revocationForReleas", r -> revokeReturn(b.store, order(b.store, RETURNS, r)));
        b.on("POST", "material-api/AppRelease/verifyInvDev", r -> {
            JsonArray out = new JsonArray();
            for (String sn : split(r.require("devsno"))) {
                JsonObject d = b.store.find(DEVICES, "devsno", sn);
                String msg = "";
                if (d == null) msg = "串码不存在";
                else if (!str(d, "storeId").equals(r.require("storeId"))) msg = "该串码不属于本仓库";
                else if (str(d, "holderId").isEmpty()) msg = "该串码未被领用";
                else if (!HELD.equals(str(d, "status")) && !FAULTY.equals(str(d, "status"))) msg = stateText(d);
                out.add(barcode(b.store, sn, d, msg));
            }
            return out;
        });
        b.on("POST", "material-api/AppRelease/applyForReleas", r -> applyReturn(b.store, r));

        // ---- staff and stock pickers ----
        b.on("POST", "material-api/materialCommons/selectDomainSuiXiao", r -> {
            String storeId = r.require("storeId");
            Map<String, JsonObject> groups = new LinkedHashMap<>();
            for (JsonObject s : b.store.table(STAFF)) {
                if (!s.getAsJsonArray("storeIds").contains(new com.google.gson.JsonPrimitive(storeId))) continue;
                JsonObject g = groups.get(str(s, "groupName"));
                if (g == null) {
                    g = new JsonObject();
                    JsonObject dept = new JsonObject();
                    dept.addProperty("name", str(s, "groupName"));
                    dept.addProperty("parentid", str(s, "deptCode"));
                    dept.addProperty("isOpen", false);
                    dept.addProperty("parentName", str(s, "parentGroup"));
                    g.add("csmDept", dept);
                    g.add("employees", new JsonArray());
                    groups.put(str(s, "groupName"), g);
                }
                g.getAsJsonArray("employees").add(employee(s, storeId));
            }
            return new ArrayList<>(groups.values());
        });
        b.on("POST", "material-api/znhhuo/personSelect", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject s : b.store.table(STAFF)) {
                if (str(s, "deptCode").equals(str(r.user, "deptCode"))) list.add(employee(s, s.getAsJsonArray("storeIds").get(0).getAsString()));
            }
            JsonObject out = new JsonObject();
            out.add("list", list);
            return out;
        });
        b.on("POST", "material-api/znhhuo/personStoreSelect", r -> stockOf(b.store, r));
        b.on("POST", "material-api/znhhuo/lyPersonStoreSelect", r -> stockOf(b.store, r));

        // ---- station transfers (站内调货) ----
        b.on("POST", "material-api/znhhuo/znhhuolist", r -> {
            String me = str(r.user, "userId");
            int type = r.intParam("type", 1);
            boolean search = r.intParam("isSearch", 0) == 1;
            String key = r.get("dhid") == null ? "" : r.get("dhid").trim();
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> all = new ArrayList<>(b.store.table(TRANSFERS));
            all.sort((x, y) -> str(y, "inittime").compareTo(str(x, "inittime")));
            for (JsonObject t : all) {
                boolean mine = me.equals(str(t, "initiatorid"));
                boolean toMe = me.equals(str(t, "receiverid"));
                if (search ? !(mine || toMe) : !(type == 2 ? toMe : mine)) continue;
                if (!key.isEmpty() && !str(t, "dhid").contains(key) && !hasSerial(t, key)) continue;
                JsonObject row = transfer(t);
                row.addProperty("type", toMe && (search || type == 2) ? 2 : 1);
                rows.add(row);
            }
            JsonObject page = Store.page(rows, r.intParam("currentPage", 1), r.intParam("pageSize", 10));
            JsonObject out = new JsonObject();
            out.add("list", page.get("data"));
            out.addProperty("total", rows.size());
            return out;
        });
        b.on("POST", "material-api/znhhuo/znhhuominxi", r -> transfer(visibleTransfer(b.store, r)));
        b.on("POST", "material-api/znhhuo/znhhuominxiAll", r -> transfer(visibleTransfer(b.store, r)));
        b.on("POST", "material-api/znhhuo/revoke", r -> {
            JsonObject t = visibleTransfer(b.store, r);
            if (!str(r.user, "userId").equals(str(t, "initiatorid"))) throw new BackendServer.Fault(0, "只有申请人可以撤销");
            closeTransfer(b.store, t, REVOKED);
            return "撤销成功";
        });
        b.on("POST", "material-api/znhhuo/znhhuojupi", r -> {
            JsonObject t = visibleTransfer(b.store, r);
            if (!str(r.user, "userId").equals(str(t, "receiverid"))) throw new BackendServer.Fault(0, "只有出库方可以拒绝");
            closeTransfer(b.store, t, REFUSED);
            return "已拒绝";
        });
        b.on("POST", "material-api/znhhuo/znhhuoshenpi", r -> approveTransfer(b.store, r));
        b.on("POST", "material-api/znhhuo/znhhuoadd", r -> {
            String me = str(r.user, "userId");
            JsonObject giver = staff(b.store, r.require("receiverid"));
            if (me.equals(str(giver, "userId"))) throw new BackendServer.Fault(0, "不能和自己调货");
            JsonElement arr = r.body.get("arr");
            if (arr == null || !arr.isJsonArray() || arr.getAsJsonArray().size() == 0) throw new BackendServer.Fault(0, "请录入调货商品");
            List<JsonObject> devices = new ArrayList<>();
            for (JsonElement e : arr.getAsJsonArray()) {
                String sn = Store.str(e.getAsJsonObject(), "id");
                JsonObject d = b.store.find(DEVICES, "devsno", sn);
                if (d == null) throw new BackendServer.Fault(0, "串码" + sn + "不存在");
                if (!str(giver, "userId").equals(str(d, "holderId"))) throw new BackendServer.Fault(0, "串码" + sn + "不属于" + str(giver, "realName"));
                if (!HELD.equals(str(d, "status"))) throw new BackendServer.Fault(0, "串码" + sn + stateText(d));
                if (!devices.contains(d)) devices.add(d);
            }
            JsonObject t = newTransfer(b.store, r.user, giver, str(devices.get(0), "storeId"), "0");
            for (JsonObject d : devices) {
                t.getAsJsonArray("devsnmingxi").add(transferLine(b.store, str(t, "dhid"), str(d, "sku"), 1, str(d, "devsno")));
                d.addProperty("status", TRANSFERRING);
            }
            t.addProperty("num", devices.size());
            return str(t, "dhid");
        });
        b.on("POST", "material-api/znhhuo/znhhuoaddAll", r -> {
            String me = str(r.user, "userId");
            JsonObject giver = staff(b.store, r.require("receiverid"));
            if (me.equals(str(giver, "userId"))) throw new BackendServer.Fault(0, "不能和自己调货");
            Map<String, Integer> wanted = quantities(r.body.get("maDiaohuoNoCode"), "sku", "num");
            for (Map.Entry<String, Integer> e : wanted.entrySet()) {
                if (e.getValue() > qty(b.store, str(giver, "userId"), e.getKey())) {
                    throw new BackendServer.Fault(0, sku(b.store, e.getKey()).get("skuNameApp").getAsString() + " 对方库存不足");
                }
            }
            String storeId = r.get("storeId") == null || r.get("storeId").isEmpty() ? giver.getAsJsonArray("storeIds").get(0).getAsString() : r.get("storeId");
            JsonObject t = newTransfer(b.store, r.user, giver, storeId, "1");
            int num = 0;
            for (Map.Entry<String, Integer> e : wanted.entrySet()) {
                t.getAsJsonArray("maDiaohuoNoCode").add(transferLine(b.store, str(t, "dhid"), e.getKey(), e.getValue(), ""));
                num += e.getValue();
            }
            t.addProperty("num", num);
            return str(t, "dhid");
        });
        b.on("POST", "material-api/materialCommons/materialToAuditOrder", r -> {
            String who = r.get("receiverId") == null || r.get("receiverId").isEmpty() ? str(r.user, "userId") : r.get("receiverId");
            JsonObject out = new JsonObject();
            out.addProperty("lyNum", b.store.where(CLAIMS, o -> who.equals(str(o, "receiverid")) && PENDING.equals(str(o, "status"))).size());
            out.addProperty("fhNum", b.store.where(RETURNS, o -> who.equals(str(o, "receiverid")) && PENDING.equals(str(o, "status"))).size());
            out.addProperty("zlNum", b.store.where(TRANSFERS, o -> who.equals(str(o, "receiverid")) && PENDING.equals(str(o, "status"))).size());
            return out;
        });
        b.on("POST", "material-api/KuCunSeach/kucunDevSearchzlcx", r -> {
            JsonArray list = new JsonArray();
            JsonObject d = b.store.find(DEVICES, "devsno", r.require("devsno").trim());
            if (d != null && !str(d, "holderId").isEmpty()) list.add(codeInfo(b.store, d));
            JsonObject out = new JsonObject();
            out.addProperty("count", list.size());
            out.add("list", list);
            return out;
        });
    }

    // ---------------------------------------------------------------- claims and returns

    private static Object orderList(Store s, String table, BackendServer.Request r) {
        String storeId = r.require("storeId");
        String key = r.get("orderid") == null ? "" : r.get("orderid").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : s.table(table)) {
            if (!storeId.equals(str(o, "storeid"))) continue;
            if (!key.isEmpty() && !str(o, "orderid").contains(key) && !hasSerial(o, key)) continue;
            rows.add(o);
        }
        rows.sort((x, y) -> str(y, "inittime").compareTo(str(x, "inittime")));
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.page(rows, r.intParam("currentPage", 1), r.intParam("pageSize", 20)).getAsJsonArray("data")) {
            out.add(item(e.getAsJsonObject()));
        }
        return out;
    }

    /** A claim or return as the lists show it (PreoutItemBean). */
    private static JsonObject item(JsonObject o) {
        JsonObject i = new JsonObject();
        int sum = 0;
        for (JsonElement l : o.getAsJsonArray("lines")) sum += Integer.parseInt(Store.str(l.getAsJsonObject(), "number"));
        i.addProperty("allsum", sum);
        i.addProperty("deptId", str(o, "requestdeptid"));
        i.addProperty("devsno", "");
        i.addProperty("flag", str(o, "flag"));
        i.addProperty("groupname", "");
        i.addProperty("groupname1", "");
        for (String f : new String[]{"initiator", "inittime", "isApp", "orderid", "receiver", "receiverid", "receivetime",
                "requestdeptid", "status", "storeid", "storename", "mangerStyle"}) {
            i.addProperty(f, str(o, f));
        }
        i.addProperty("storeNameNew", str(o, "storename"));
        i.addProperty("storeid1", "");
        i.addProperty("storename1", "");
        i.addProperty("terminalorder", "0".equals(str(o, "mangerStyle")) ? str(o, "orderid") : "");
        return i;
    }

    private static JsonObject order(Store s, String table, BackendServer.Request r) {
        JsonObject o = s.find(table, "orderid", r.require("orderid"));
        if (o == null) throw new BackendServer.Fault(0, "单据不存在");
        return o;
    }

    /** A claim or return with its lines (DetailBean). */
    private static JsonObject orderDetail(JsonObject o) {
        JsonObject d = item(o);
        JsonArray lines = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("devsno", Store.str(l, "devsno"));
            out.addProperty("number", Store.str(l, "number"));
            out.addProperty("terminalState", Store.str(l, "terminalState"));
            out.addProperty("skuNameApp", Store.str(l, "skuNameApp") == null ? "" : Store.str(l, "skuNameApp"));
            out.addProperty("spuClass", Store.str(l, "spuClass") == null ? "" : Store.str(l, "spuClass"));
            out.addProperty("spuNameApp", Store.str(l, "spuNameApp") == null ? "" : Store.str(l, "spuNameApp"));
            lines.add(out);
        }
        d.add("appTerminalDetailBean", lines);
        return d;
    }

    private static String applyClaim(Store s, BackendServer.Request r) {
        String storeId = r.require("storeId");
        JsonObject store = warehouse(s, storeId);
        JsonObject person = staff(s, r.require("receiverid"));
        JsonObject o = newOrder(s, r.user, store, person, "LY");
        if (r.body.has("appTerminalDetailBeanList")) {
            Map<String, Integer> wanted = quantities(r.body.get("appTerminalDetailBeanList"), "skuid", "number");
            for (Map.Entry<String, Integer> e : wanted.entrySet()) {
                if (e.getValue() > qty(s, storeId, e.getKey())) {
                    throw new BackendServer.Fault(0, sku(s, e.getKey()).get("skuNameApp").getAsString() + " 库存不足");
                }
            }
            for (Map.Entry<String, Integer> e : wanted.entrySet()) {
                move(s, storeId, str(person, "userId"), e.getKey(), e.getValue());
                o.getAsJsonArray("lines").add(line(s, "", e.getKey(), e.getValue(), HELD));
            }
            o.addProperty("mangerStyle", "1");
            o.addProperty("isApp", "0");
        } else {
            List<JsonObject> devices = new ArrayList<>();
            for (String sn : split(r.require("devsno"))) {
                JsonObject d = s.find(DEVICES, "devsno", sn);
                if (d == null) throw new BackendServer.Fault(0, "串码" + sn + "不存在");
                if (!storeId.equals(str(d, "storeId"))) throw new BackendServer.Fault(0, "串码" + sn + "不属于本仓库");
                if (!IN_STORE.equals(str(d, "status")) || !str(d, "holderId").isEmpty()) throw new BackendServer.Fault(0, "串码" + sn + stateText(d));
                devices.add(d);
            }
            for (JsonObject d : devices) {
                d.addProperty("holderId", str(person, "userId"));
                d.addProperty("status", HELD);
                o.getAsJsonArray("lines").add(line(s, str(d, "devsno"), str(d, "sku"), 1, HELD));
            }
            o.addProperty("mangerStyle", "0");
            o.addProperty("isApp", "1".equals(str(sku(s, str(devices.get(0), "sku")), "isApp")) ? "1" : "0");
        }
        s.table(CLAIMS).add(o);
        return str(o, "orderid");
    }

    private static String revokeClaim(Store s, JsonObject o) {
        if (!PENDING.equals(str(o, "status"))) throw new BackendServer.Fault(402, "该领用单已" + statusText(o) + "，不可撤销");
        String person = str(o, "receiverid");
        String storeId = str(o, "storeid");
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if ("0".equals(str(o, "mangerStyle"))) {
                JsonObject d = s.find(DEVICES, "devsno", Store.str(l, "devsno"));
                if (d == null || !person.equals(str(d, "holderId")) || !HELD.equals(str(d, "status"))) {
                    throw new BackendServer.Fault(402, "串码" + Store.str(l, "devsno") + "已被使用，不可撤销");
                }
            } else if (Integer.parseInt(Store.str(l, "number")) > qty(s, person, Store.str(l, "sku"))) {
                throw new BackendServer.Fault(402, "领用商品已被使用，不可撤销");
            }
        }
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if ("0".equals(str(o, "mangerStyle"))) {
                JsonObject d = s.find(DEVICES, "devsno", Store.str(l, "devsno"));
                d.addProperty("holderId", "");
                d.addProperty("status", IN_STORE);
            } else {
                move(s, person, storeId, Store.str(l, "sku"), Integer.parseInt(Store.str(l, "number")));
            }
        }
        close(o, REVOKED);
        return "撤销成功";
    }

    private static String applyReturn(Store s, BackendServer.Request r) {
        String storeId = r.require("storeId");
        JsonObject store = warehouse(s, storeId);
        if (r.body.has("appTerminalDetailBeanList")) {
            JsonObject person = staff(s, r.require("receiverid"));
            Map<String, Integer> wanted = quantities(r.body.get("appTerminalDetailBeanList"), "skuid", "number");
            for (Map.Entry<String, Integer> e : wanted.entrySet()) {
                if (e.getValue() > qty(s, str(person, "userId"), e.getKey())) {
                    throw new BackendServer.Fault(0, sku(s, e.getKey()).get("skuNameApp").getAsString() + " 可还库存不足");
                }
            }
            JsonObject o = newOrder(s, r.user, store, person, "FH");
            for (Map.Entry<String, Integer> e : wanted.entrySet()) {
                move(s, str(person, "userId"), storeId, e.getKey(), e.getValue());
                o.getAsJsonArray("lines").add(line(s, "", e.getKey(), e.getValue(), HELD));
            }
            o.addProperty("mangerStyle", "1");
            o.addProperty("isApp", "0");
            s.table(RETURNS).add(o);
            return str(o, "orderid");
        }
        List<JsonObject> devices = new ArrayList<>();
        String holder = null;
        for (String sn : split(r.require("devsno"))) {
            JsonObject d = s.find(DEVICES, "devsno", sn);
            if (d == null) throw new BackendServer.Fault(0, "串码" + sn + "不存在");
            if (!storeId.equals(str(d, "storeId"))) throw new BackendServer.Fault(0, "串码" + sn + "不属于本仓库");
            if (str(d, "holderId").isEmpty()) throw new BackendServer.Fault(0, "串码" + sn + "未被领用");
            if (!HELD.equals(str(d, "status")) && !FAULTY.equals(str(d, "status"))) throw new BackendServer.Fault(0, "串码" + sn + stateText(d));
            if (holder != null && !holder.equals(str(d, "holderId"))) throw new BackendServer.Fault(0, "返还商品须属于同一员工");
            holder = str(d, "holderId");
            devices.add(d);
        }
        JsonObject o = newOrder(s, r.user, store, staff(s, holder), "FH");
        for (JsonObject d : devices) {
            o.getAsJsonArray("lines").add(line(s, str(d, "devsno"), str(d, "sku"), 1, str(d, "status")));
            d.addProperty("holderId", "");
            d.addProperty("status", HELD.equals(str(d, "status")) ? IN_STORE : FAULTY);
        }
        o.addProperty("mangerStyle", "0");
        o.addProperty("isApp", "1".equals(str(sku(s, str(devices.get(0), "sku")), "isApp")) ? "1" : "0");
        s.table(RETURNS).add(o);
        return str(o, "orderid");
    }

    private static String revokeReturn(Store s, JsonObject o) {
        if (!PENDING.equals(str(o, "status"))) throw new BackendServer.Fault(402, "该返还单已" + statusText(o) + "，不可撤销");
        String person = str(o, "receiverid");
        String storeId = str(o, "storeid");
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if ("0".equals(str(o, "mangerStyle"))) {
                JsonObject d = s.find(DEVICES, "devsno", Store.str(l, "devsno"));
                String inStore = HELD.equals(Store.str(l, "terminalState")) ? IN_STORE : FAULTY;
                if (d == null || !str(d, "holderId").isEmpty() || !inStore.equals(str(d, "status"))) {
                    throw new BackendServer.Fault(402, "串码" + Store.str(l, "devsno") + "已出库，不可撤销");
                }
            } else if (Integer.parseInt(Store.str(l, "number")) > qty(s, storeId, Store.str(l, "sku"))) {
                throw new BackendServer.Fault(402, "返还商品已出库，不可撤销");
            }
        }
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if ("0".equals(str(o, "mangerStyle"))) {
                JsonObject d = s.find(DEVICES, "devsno", Store.str(l, "devsno"));
                d.addProperty("holderId", person);
                d.addProperty("status", Store.str(l, "terminalState"));
            } else {
                move(s, storeId, person, Store.str(l, "sku"), Integer.parseInt(Store.str(l, "number")));
            }
        }
        close(o, REVOKED);
        return "撤销成功";
    }

    private static JsonObject newOrder(Store s, JsonObject user, JsonObject store, JsonObject person, String prefix) {
        JsonObject o = new JsonObject();
        o.addProperty("orderid", prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%02d", ++seq % 100));
        o.addProperty("storeid", str(store, "storeId"));
        o.addProperty("storename", str(store, "storeName"));
        o.addProperty("initiator", str(user, "realname"));
        o.addProperty("initiatorid", str(user, "userId"));
        o.addProperty("inittime", now());
        o.addProperty("receiver", str(person, "realName"));
        o.addProperty("receiverid", str(person, "userId"));
        o.addProperty("receivetime", "");
        o.addProperty("status", PENDING);
        o.addProperty("requestdeptid", str(user, "deptCode"));
        o.addProperty("flag", "0");
        o.add("lines", new JsonArray());
        return o;
    }

    private static JsonObject line(Store s, String devsno, String skuCode, int number, String state) {
        JsonObject k = sku(s, skuCode);
        JsonObject l = new JsonObject();
        l.addProperty("devsno", devsno);
        l.addProperty("sku", skuCode);
        l.addProperty("number", String.valueOf(number));
        l.addProperty("terminalState", state);
        l.addProperty("skuNameApp", str(k, "skuNameApp"));
        l.addProperty("spuClass", str(k, "spuClass"));
        l.addProperty("spuNameApp", str(k, "spuNameApp"));
        return l;
    }

    private static void close(JsonObject o, String status) {
        o.addProperty("status", status);
        o.addProperty("receivetime", now());
        o.addProperty("flag", "1");
    }

    private static JsonObject barcode(Store s, String sn, JsonObject d, String msg) {
        JsonObject k = d == null ? null : sku(s, str(d, "sku"));
        JsonObject holder = d == null || str(d, "holderId").isEmpty() ? null : s.find(STAFF, "userId", str(d, "holderId"));
        JsonObject o = new JsonObject();
        o.addProperty("devsno", sn);
        o.addProperty("flg", msg.isEmpty() ? "1" : "0");
        o.addProperty("msg", msg);
        o.addProperty("skuNameApp", k == null ? "" : str(k, "skuNameApp"));
        o.addProperty("spuClass", k == null ? "" : str(k, "spuClass"));
        o.addProperty("spuNameApp", k == null ? "" : str(k, "spuNameApp"));
        o.addProperty("receiver", holder == null ? "" : str(holder, "realName"));
        o.addProperty("receiverid", holder == null ? "" : str(holder, "userId"));
        o.addProperty("state", d == null ? "" : str(d, "status"));
        return o;
    }

    // ---------------------------------------------------------------- pickers

    private static JsonObject employee(JsonObject s, String storeId) {
        JsonObject e = new JsonObject();
        for (String f : new String[]{"id", "userId", "employeeName", "employeeNo", "realName", "deptCode", "deptName", "phone"}) {
            e.addProperty(f, str(s, f));
        }
        e.addProperty("mangerStyle", 0);
        e.addProperty("storedId", storeId);
        e.addProperty("selected", 0);
        return e;
    }

    /** One page of an owner's (warehouse or person) batch stock (SkuResponseBean). */
    private static JsonObject stockOf(Store s, BackendServer.Request r) {
        String owner = r.require("storeid");
        String classId = r.get("classId") == null ? "" : r.get("classId");
        String name = r.get("skuNameApp") == null ? "" : r.get("skuNameApp").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : s.table(BATCH)) {
            if (!owner.equals(str(row, "ownerId")) || row.get("num").getAsInt() <= 0) continue;
            JsonObject k = sku(s, str(row, "sku"));
            if (!classId.isEmpty() && !classId.equals(str(k, "classId")) && !inClass(s, str(k, "classId"), classId)) continue;
            if (!name.isEmpty() && !str(k, "skuNameApp").contains(name) && !str(k, "spuNameApp").contains(name)) continue;
            JsonObject b = new JsonObject();
            b.addProperty("invId", str(row, "ownerId") + "-" + str(row, "sku"));
            b.addProperty("storeId", owner);
            b.addProperty("sku", str(row, "sku"));
            b.addProperty("num", String.valueOf(row.get("num").getAsInt()));
            b.addProperty("ynum", "0");
            b.addProperty("tnum", "0");
            b.addProperty("remark2", "");
            b.addProperty("tblock", "0");
            for (String f : new String[]{"spuNameApp", "skuNameApp", "invTypeApp", "brandApp", "spuClass", "classId", "spuID", "skuID", "spuApp", "venderApp"}) {
                b.addProperty(f, str(k, f));
            }
            b.addProperty("isCheck", false);
            b.addProperty("count", 0);
            rows.add(b);
        }
        JsonObject out = new JsonObject();
        out.add("list", Store.page(rows, r.intParam("currentPage", 1), r.intParam("pageSize", 10)).get("data"));
        return out;
    }

    private static boolean inClass(Store s, String classId, String parent) {
        for (int depth = 0; classId != null && !classId.isEmpty() && depth < 5; depth++) {
            if (classId.equals(parent)) return true;
            JsonObject c = s.find(SalesEndpoints.CLASSES, "classId", classId);
            classId = c == null ? null : str(c, "parentId");
        }
        return false;
    }

    // ---------------------------------------------------------------- transfers

    private static JsonObject visibleTransfer(Store s, BackendServer.Request r) {
        JsonObject t = s.find(TRANSFERS, "dhid", r.require("dhid"));
        String me = str(r.user, "userId");
        if (t == null || !(me.equals(str(t, "initiatorid")) || me.equals(str(t, "receiverid")))) {
            throw new BackendServer.Fault(0, "调货单不存在");
        }
        return t;
    }

    /** A transfer as the app reads it (DataDetails). */
    private static JsonObject transfer(JsonObject t) {
        JsonObject o = t.deepCopy();
        o.addProperty("status", Integer.parseInt(str(t, "status")));
        o.addProperty("type", 0);
        return o;
    }

    private static JsonObject newTransfer(Store s, JsonObject user, JsonObject giver, String storeId, String style) {
        JsonObject t = new JsonObject();
        t.addProperty("dhid", "DH" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%02d", ++seq % 100));
        t.addProperty("storeId", storeId);
        t.addProperty("initiator", str(user, "realname"));
        t.addProperty("initiatorid", str(user, "userId"));
        t.addProperty("inittime", now());
        t.addProperty("receiver", str(giver, "realName"));
        t.addProperty("receiverid", str(giver, "userId"));
        t.addProperty("receivetime", "");
        t.addProperty("status", 1);
        t.addProperty("manageStyle", style);
        t.addProperty("num", 0);
        t.add("devsnmingxi", new JsonArray());
        t.add("maDiaohuoNoCode", new JsonArray());
        s.table(TRANSFERS).add(t);
        return t;
    }

    private static JsonObject transferLine(Store s, String dhid, String skuCode, int num, String devsno) {
        JsonObject l = new JsonObject();
        l.addProperty("num", num);
        l.addProperty("sku", skuCode);
        l.addProperty("dhid", dhid);
        l.addProperty("skuNameApp", str(sku(s, skuCode), "skuNameApp"));
        l.addProperty("devsno", devsno);
        return l;
    }

    /** Refuses or revokes a pending transfer: its reserved serials go back to the giver's hands. */
    private static void closeTransfer(Store s, JsonObject t, String status) {
        if (!PENDING.equals(str(t, "status"))) throw new BackendServer.Fault(402, "该调货单已" + statusText(t) + "，不可操作");
        for (JsonElement e : t.getAsJsonArray("devsnmingxi")) {
            JsonObject d = s.find(DEVICES, "devsno", Store.str(e.getAsJsonObject(), "devsno"));
            if (d != null && TRANSFERRING.equals(str(d, "status"))) d.addProperty("status", HELD);
        }
        t.addProperty("status", Integer.parseInt(status));
        t.addProperty("receivetime", now());
    }

    private static String approveTransfer(Store s, BackendServer.Request r) {
        JsonObject t = visibleTransfer(s, r);
        String me = str(r.user, "userId");
        if (!me.equals(str(t, "receiverid"))) throw new BackendServer.Fault(0, "只有出库方可以确认");
        if (!PENDING.equals(str(t, "status"))) throw new BackendServer.Fault(402, "该调货单已" + statusText(t) + "，不可操作");
        String to = str(t, "initiatorid");
        if ("1".equals(str(t, "manageStyle"))) {
            Map<String, Integer> wanted = quantities(t.get("maDiaohuoNoCode"), "sku", "num");
            for (Map.Entry<String, Integer> e : wanted.entrySet()) {
                if (e.getValue() > qty(s, me, e.getKey())) throw new BackendServer.Fault(0, str(sku(s, e.getKey()), "skuNameApp") + " 库存不足");
            }
            for (Map.Entry<String, Integer> e : wanted.entrySet()) move(s, me, to, e.getKey(), e.getValue());
        } else {
            for (JsonElement e : t.getAsJsonArray("devsnmingxi")) {
                JsonObject d = s.find(DEVICES, "devsno", Store.str(e.getAsJsonObject(), "devsno"));
                d.addProperty("holderId", to);
                d.addProperty("status", HELD);
            }
        }
        t.addProperty("status", 3);
        t.addProperty("receivetime", now());
        return "已确认出库";
    }

    /** The device as the transfer scan shows it (CodeInfoData). */
    private static JsonObject codeInfo(Store s, JsonObject d) {
        JsonObject k = sku(s, str(d, "sku"));
        JsonObject holder = s.find(STAFF, "userId", str(d, "holderId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", str(d, "devsno"));
        o.addProperty("devsno", str(d, "devsno"));
        o.addProperty("batchnumber", str(d, "batchnumber"));
        o.addProperty("rukuid", str(d, "rukuid"));
        o.addProperty("supplier", str(d, "supplier"));
        o.addProperty("starttime", str(d, "starttime"));
        o.addProperty("opertime", str(d, "starttime"));
        o.addProperty("status", str(d, "status"));
        o.addProperty("storeId", str(d, "storeId"));
        o.addProperty("userid", str(d, "holderId"));
        o.addProperty("userName", holder == null ? "" : str(holder, "realName"));
        o.addProperty("orderid", "");
        o.addProperty("sku", str(d, "sku"));
        for (String f : new String[]{"brandApp", "classId", "skuID", "skuNameApp", "spuApp", "spuClass", "spuID", "spuNameApp", "venderApp", "invTypeApp", "invTypeAppName"}) {
            o.addProperty(f, str(k, f));
        }
        o.addProperty("skuApp", str(k, "skuNameApp"));
        o.addProperty("skuClassApp", str(k, "spuClass"));
        o.addProperty("goodsTypeApp", str(k, "invTypeAppName"));
        o.addProperty("invtypes", str(k, "invTypeApp"));
        o.addProperty("invtypesString", str(k, "invTypeAppName"));
        o.addProperty("costprice", str(k, "costprice"));
        o.addProperty("purchaseprice", str(k, "costprice"));
        o.addProperty("taxprice", str(k, "taxprice"));
        o.addProperty("taxationexpense", "0.00");
        o.addProperty("residencetime", "");
        o.addProperty("storageage", "");
        o.addProperty("currentPage", 1);
        o.addProperty("pageSize", 1);
        return o;
    }

    // ---------------------------------------------------------------- shared

    private static boolean hasSerial(JsonObject o, String key) {
        for (String f : new String[]{"lines", "devsnmingxi"}) {
            if (!o.has(f)) continue;
            for (JsonElement e : o.getAsJsonArray(f)) {
                String sn = Store.str(e.getAsJsonObject(), "devsno");
                if (sn != null && !sn.isEmpty() && sn.contains(key)) return true;
            }
        }
        return false;
    }

    private static Map<String, Integer> quantities(JsonElement list, String skuKey, String numKey) {
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) throw new BackendServer.Fault(0, "请选择商品");
        Map<String, Integer> out = new LinkedHashMap<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            int n;
            try {
                n = Integer.parseInt(Store.str(o, numKey));
            } catch (RuntimeException ex) {
                throw new BackendServer.Fault(0, "数量有误");
            }
            if (n <= 0) throw new BackendServer.Fault(0, "数量须大于0");
            out.merge(Store.str(o, skuKey), n, Integer::sum);
        }
        return out;
    }

    private static int qty(Store s, String owner, String skuCode) {
        for (JsonObject row : s.table(BATCH)) {
            if (owner.equals(str(row, "ownerId")) && skuCode.equals(str(row, "sku"))) return row.get("num").getAsInt();
        }
        return 0;
    }

    private static void move(Store s, String from, String to, String skuCode, int n) {
        add(s, from, skuCode, -n);
        add(s, to, skuCode, n);
    }

    private static void add(Store s, String owner, String skuCode, int n) {
        for (JsonObject row : s.table(BATCH)) {
            if (owner.equals(str(row, "ownerId")) && skuCode.equals(str(row, "sku"))) {
                row.addProperty("num", row.get("num").getAsInt() + n);
                return;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("ownerId", owner);
        row.addProperty("sku", skuCode);
        row.addProperty("num", n);
        s.table(BATCH).add(row);
    }

    private static JsonObject sku(Store s, String code) {
        JsonObject k = s.find(SKUS, "sku", code);
        if (k == null) throw new BackendServer.Fault(0, "商品" + code + "不存在");
        return k;
    }

    private static JsonObject staff(Store s, String userId) {
        JsonObject p = s.find(STAFF, "userId", userId);
        if (p == null) throw new BackendServer.Fault(0, "人员不存在");
        return p;
    }

    private static JsonObject warehouse(Store s, String storeId) {
        JsonObject w = s.find("stores", "storeId", storeId);
        if (w == null) throw new BackendServer.Fault(0, "仓库不存在");
        return w;
    }

    private static String stateText(JsonObject d) {
        switch (str(d, "status")) {
            case IN_STORE: return str(d, "holderId").isEmpty() ? "在库" : "已领用";
            case FAULTY: return "为故障机";
            case TRANSFERRING: return "正在调货中";
            case HELD: return "已领用";
            default: return "已售出";
        }
    }

    private static String statusText(JsonObject o) {
        switch (str(o, "status")) {
            case REFUSED: return "拒绝";
            case CONFIRMED: return "确认";
            case REVOKED: return "撤销";
            default: return "处理";
        }
    }

    private static List<String> split(String list) {
        Set<String> out = new LinkedHashSet<>();
        for (String sn : list.split(",")) if (!sn.trim().isEmpty()) out.add(sn.trim());
        if (out.isEmpty()) throw new BackendServer.Fault(0, "请录入串码");
        return new ArrayList<>(out);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(JsonObject o, String f) {
        String v = Store.str(o, f);
        return v == null ? "" : v;
    }
}
