// Part of the backend stand-in (see BackendServer): after-sales of paid sales orders. It answers the
// return and exchange windows and the goods that can still go back, applying for a return or an
// exchange, the after-sales list, search and detail, cancelling one, the reason dictionaries, checking
// recovered serials against the order, and completing a return (goods back to stock) or an exchange
// (old serials back, new serials out of the user's stock). Orders and stock are SalesEndpoints' tables;
// after-sales are kept in "salesAfterSales" and reasons in "salesOrderDicts" (seed/sales.json).
// A refund is a payment and never happens here: a completed return waits for refund until a test
// calls ReturnsEndpoints.markRefunded.
package backend;

import static backend.SalesEndpoints.money;
import static backend.SalesEndpoints.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReturnsEndpoints {
    private ReturnsEndpoints() {
    }

    static final String AFTER_SALES = "salesAfterSales";
    static final String DICTS = "salesOrderDicts";

    /** After-sale states the app knows (ReturnsAdapter). */
    static final String WAIT_REFUND = "0";
    static final String HANDLING = "1";
    static final String DONE = "4";
    static final String CANCELLED = "5";

    /** "Does it affect resale?" (ExchangeInspectTwoActivity): "01" no, the goods go back to stock as good; "04" yes, defective. */
    static final String GOOD = "01";

    static final String WAY_RETURN = "1";
    static final String WAY_EXCHANGE = "2";

    static void register(BackendServer b) {
        b.on("POST", "order-api/orderApp/orderItem/getExchangeGoodsTime", r -> {
            JsonObject o = paidOrder(b.store, r.require("orderId"));
            long days = SalesEndpoints.daysSince(str(o, "payTime"));
            int refundLeft = -1;
            int exchangeLeft = -1;
            boolean canReturn = false;
            boolean canExchange = false;
            for (JsonElement e : o.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                if (left(it) <= 0) continue;
                int returnDays = it.get("timeLimitReturn").getAsInt();
                int changeDays = it.get("timeLimitReplacement").getAsInt();
                if (returnDays > 0) {
                    canReturn = true;
                    refundLeft = Math.max(refundLeft, (int) (returnDays - days));
                }
                if (changeDays > 0 && "0".equals(str(it, "managerStyle"))) {
                    canExchange = true;
                    exchangeLeft = Math.max(exchangeLeft, (int) (changeDays - days));
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("refundDayLeft", refundLeft);
            out.addProperty("ifAllowReturn", canReturn ? 1 : 0);
            out.addProperty("ifAllowExchange", canExchange ? 1 : 0);
            out.addProperty("exchangeDayLeft", exchangeLeft);
            return out;
        });
        b.on("POST", "order-api/orderApp/orderItem/getOrderExchangeGoodsList", r -> {
            JsonObject o = paidOrder(b.store, r.require("orderId"));
            long days = SalesEndpoints.daysSince(str(o, "payTime"));
            JsonArray singles = new JsonArray();
            Map<String, JsonObject> bundles = new LinkedHashMap<>();
            for (JsonElement e : o.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                int left = left(it);
                if (left <= 0) continue;
                JsonObject good = goodBean(o, it, left);
                good.addProperty("canRefund", it.get("timeLimitReturn").getAsInt() - days >= 0);
                good.addProperty("canExchange", "0".equals(str(it, "managerStyle")) && it.get("timeLimitReplacement").getAsInt() - days >= 0);
                if ("02".equals(str(it, "saleType"))) {
                    JsonObject bundle = bundles.get(str(it, "bundleId"));
                    if (bundle == null) {
                        bundle = exchangeGood("02", str(it, "bundleId"), str(it, "bundleName"));
                        bundles.put(str(it, "bundleId"), bundle);
                    }
                    good.addProperty("suitNumber", left / Math.max(1, it.get("proportion").getAsInt()));
                    bundle.getAsJsonArray("orderItemExchangeOrRefunds").add(good);
                } else {
                    singles.add(good);
                }
            }
            JsonArray out = new JsonArray();
            if (singles.size() > 0) {
                JsonObject single = exchangeGood("01", "", "");
                single.add("orderItemExchangeOrRefunds", singles);
                out.add(single);
            }
            for (JsonObject bundle : bundles.values()) out.add(bundle);
            return out;
        });
        b.on("POST", "order-api/orderApp/orderExchangeSubmitForApp", r -> apply(b.store, r, WAY_EXCHANGE));
        b.on("POST", "order-api/orderApp/orderReturnSubmitForApp", r -> apply(b.store, r, WAY_RETURN));
        b.on("POST", "order-api/orderApp/orderExchangePage/{page}/{size}", r -> {
            String employeeId = r.get("employeeId") == null || r.get("employeeId").isEmpty() ? str(r.user, "userId") : r.get("employeeId");
            List<String> states = SalesEndpoints.strings(r.body.get("orderReturnsStatusList"));
            String q = r.get("returnsNoOrSerialNo") == null ? "" : r.get("returnsNoOrSerialNo").trim();
            List<JsonObject> rows = new ArrayList<>();
            List<JsonObject> all = new ArrayList<>(b.store.table(AFTER_SALES));
            all.sort((x, y) -> str(y, "returnSubmitTime").compareTo(str(x, "returnSubmitTime")));
            for (JsonObject a : all) {
                if (!str(a, "employeeId").equals(employeeId)) continue;
                if (!states.isEmpty() && !states.contains(str(a, "orderReturnsStatus"))) continue;
                if (!q.isEmpty() && !matches(b.store, a, q)) continue;
                rows.add(returnBean(b.store, a));
            }
            JsonObject page = Store.page(rows, r.intParam("page", 1), r.intParam("size", 10));
            JsonObject out = new JsonObject();
            out.add("totalPage", page.get("totalPage"));
            out.add("count", page.get("count"));
            out.add("data", page.get("data"));
            return out;
        });
        b.on("POST", "order-api/orderApp/orderExchangeDetailQuery", r -> detail(b.store, afterSale(b.store, r)));
        b.on("POST", "order-api/orderApp/orderExchangeCancel", r -> {
            JsonObject a = afterSale(b.store, r);
            if (!HANDLING.equals(str(a, "orderReturnsStatus"))) {
                throw new BackendServer.Fault(402, "售后单" + stateName(str(a, "orderReturnsStatus")) + "，不能取消");
            }
            a.addProperty("orderReturnsStatus", CANCELLED);
            a.addProperty("closeTime", SalesEndpoints.now());
            a.addProperty("cancelReason", str(param(r), "cancelReason"));
            a.addProperty("operateUser", r.get("operateUser") == null ? str(r.user, "realname") : r.get("operateUser"));
            JsonObject o = SalesEndpoints.findOrder(b.store, str(a, "orderId"));
            if (o != null && SalesEndpoints.AFTER_SALE.equals(str(o, "status"))) o.addProperty("status", SalesEndpoints.PAID);
            return "售后已取消";
        });
        b.on("POST", "order-api/orderApp/getOrderDictInfo", r -> {
            String group = r.require("group");
            JsonArray codes = new JsonArray();
            for (JsonObject d : b.store.where(DICTS, d -> group.equals(str(d, "group")))) {
                JsonObject c = new JsonObject();
                c.addProperty("code", str(d, "code"));
                c.addProperty("value", str(d, "value"));
                codes.add(c);
            }
            if (codes.size() == 0) throw new BackendServer.Fault(0, "字典不存在: " + group);
            JsonObject out = new JsonObject();
            out.add("data", codes);
            return out;
        });
        b.on("POST", "order-api/orderApp/orderItem/checkSerialNoWithOrder", r -> {
            JsonObject o = SalesEndpoints.order(b.store, r.require("orderId"));
            JsonObject it = orderItem(o, r.require("orderItemId"));
            List<String> sold = SalesEndpoints.splitSerials(str(it, "serialNo"));
            List<String> back = SalesEndpoints.splitSerials(str(it, "returnedSerials"));
            JsonArray out = new JsonArray();
            for (String sn : SalesEndpoints.strings(r.body.get("serialNos"))) {
                JsonObject x = new JsonObject();
                boolean ok = sold.contains(sn) && !back.contains(sn);
                x.addProperty("reason", ok ? "" : back.contains(sn) ? "串码已退回" : "串码不属于该订单商品");
                x.addProperty("result", ok);
                x.addProperty("serialNo", sn);
                out.add(x);
            }
            return out;
        });
        b.on("POST", "order-api/orderApp/orderReturnApprovedForApp", r -> complete(b.store, r, true));
        b.on("POST", "order-api/orderApp/orderExchangeApprovedForApp", r -> complete(b.store, r, false));
    }

    /** Test hook: the refund of a completed return went through (the stand-in moves no money). */
    public static void markRefunded(Store s, String returnsNo) {
        JsonObject a = s.find(AFTER_SALES, "returnsNo", returnsNo);
        if (a == null) throw new IllegalArgumentException("no such after-sale: " + returnsNo);
        if (!WAIT_REFUND.equals(str(a, "orderReturnsStatus"))) throw new IllegalStateException(returnsNo + " is not awaiting refund");
        a.addProperty("orderReturnsStatus", DONE);
        a.addProperty("closeTime", SalesEndpoints.now());
    }

    // ---------------------------------------------------------------- applying

    private static JsonObject apply(Store s, BackendServer.Request r, String way) {
        JsonObject p = param(r);
        JsonObject o = paidOrder(s, str(p, "orderId"));
        if (!str(o, "employeeId").equals(str(r.user, "userId"))) throw new BackendServer.Fault(0, "只能为本人的订单申请售后");
        JsonArray reqItems = p.getAsJsonArray("orderReturnsItems");
        if (reqItems == null || reqItems.size() == 0) throw new BackendServer.Fault(0, "请选择要售后的商品");
        long days = SalesEndpoints.daysSince(str(o, "payTime"));
        boolean ret = WAY_RETURN.equals(way);
        JsonArray items = new JsonArray();
        BigDecimal amount = BigDecimal.ZERO;
        int count = 0;
        Map<String, Integer> asked = new LinkedHashMap<>();
        for (JsonElement e : reqItems) {
            JsonObject req = e.getAsJsonObject();
            JsonObject it = orderItem(o, str(req, "orderItemId"));
            int n = req.get("number") == null ? 0 : req.get("number").getAsInt();
            if (n <= 0) throw new BackendServer.Fault(0, str(it, "skuName") + " 数量有误");
            asked.merge(str(it, "orderItemId"), n, Integer::sum);
            if (asked.get(str(it, "orderItemId")) > left(it)) throw new BackendServer.Fault(0, str(it, "skuName") + " 超出可售后数量");
            if (ret && it.get("timeLimitReturn").getAsInt() - days < 0) throw new BackendServer.Fault(0, str(it, "skuName") + " 已超出规定的退货时间");
            if (!ret && !"0".equals(str(it, "managerStyle"))) throw new BackendServer.Fault(0, "仅支持串码商品换货");
            if (!ret && it.get("timeLimitReplacement").getAsInt() - days < 0) throw new BackendServer.Fault(0, str(it, "skuName") + " 已超出规定的换货时间");
            JsonObject x = new JsonObject();
            x.addProperty("returnItemNo", "");
            x.addProperty("orderItemId", str(it, "orderItemId"));
            x.addProperty("skuId", str(it, "skuId"));
            x.addProperty("number", n);
            x.add("recovered", new JsonArray());
            x.addProperty("newSerialNo", "");
            items.add(x);
            amount = amount.add(money(it, "skuPrice").multiply(BigDecimal.valueOf(n)));
            count += n;
        }
        BigDecimal original = money(o, "originalPrice");
        if (ret && original.signum() > 0) {
            amount = amount.multiply(money(o, "payPrice")).divide(original, 2, RoundingMode.HALF_UP);
        }
        JsonObject a = new JsonObject();
        s.insert(AFTER_SALES, a);
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String no = (ret ? "TH" : "HH") + day + String.format("%06d", Long.parseLong(str(a, "id")));
        a.addProperty("returnsNo", no);
        a.addProperty("afterSaleNo", "AS" + day + String.format("%06d", Long.parseLong(str(a, "id"))));
        int line = 1;
        for (JsonElement e : items) e.getAsJsonObject().addProperty("returnItemNo", no + String.format("%02d", line++));
        a.addProperty("orderId", str(o, "orderId"));
        a.addProperty("subOrderId", str(o, "subOrderId"));
        a.addProperty("handleWay", way);
        a.addProperty("orderReturnsStatus", HANDLING);
        a.addProperty("employeeId", str(o, "employeeId"));
        a.addProperty("employeeName", str(o, "employeeName"));
        a.addProperty("operateUser", r.get("operateUser") == null ? str(r.user, "realname") : r.get("operateUser"));
        a.addProperty("provinceInfo", str(o, "provinceInfo"));
        a.addProperty("returnSubmitTime", SalesEndpoints.now());
        a.addProperty("handleTime", "");
        a.addProperty("closeTime", "");
        a.addProperty("cancelReason", "");
        a.addProperty("returnReason", str(p, "returnReason"));
        a.addProperty("returnsDesc", str(p, "returnsDesc"));
        a.addProperty("handleNote", "");
        a.addProperty("logisticsReceivingConfirmation", "");
        a.addProperty("itemReturnCount", count);
        a.addProperty("returnsAmount", ret ? amount : BigDecimal.ZERO.setScale(2));
        a.add("items", items);
        o.addProperty("status", SalesEndpoints.AFTER_SALE);
        // The app reads no body here (BaseResponse<Void>): the new after-sale shows in the list.
        return null;
    }

    // ---------------------------------------------------------------- completing

    private static String complete(Store s, BackendServer.Request r, boolean ret) {
        JsonObject p = param(r);
        JsonObject a = s.find(AFTER_SALES, "returnsNo", str(p, "returnsNo"));
        if (a == null) throw new BackendServer.Fault(0, "售后单不存在");
        if (ret != WAY_RETURN.equals(str(a, "handleWay"))) throw new BackendServer.Fault(402, ret ? "该售后单不是退货单" : "该售后单不是换货单");
        if (!HANDLING.equals(str(a, "orderReturnsStatus"))) {
            throw new BackendServer.Fault(402, "售后单" + stateName(str(a, "orderReturnsStatus")) + "，不能再处理");
        }
        JsonObject o = SalesEndpoints.order(s, str(a, "orderId"));
        String reason = str(p, "returnReason");
        String group = ret ? "refundReason" : "returnReason";
        JsonObject dict = null;
        for (JsonObject d : s.where(DICTS, d -> group.equals(str(d, "group")) && reason.equals(str(d, "code")))) dict = d;
        if (dict == null) throw new BackendServer.Fault(0, ret ? "请选择退货原因" : "请选择换货原因");
        String mark = str(p, "logisticsReceivingConfirmation");
        if (!"01".equals(mark) && !"04".equals(mark)) throw new BackendServer.Fault(0, "请选择是否影响二次销售");
        JsonObject keeper = s.find("users", "userId", str(p, "logisticsReceivingConfirmationUser"));
        if (keeper == null) keeper = r.user;

        Map<String, JsonObject> given = new LinkedHashMap<>();
        JsonArray reqItems = p.getAsJsonArray("orderReturnsItems");
        if (reqItems != null) {
            for (JsonElement e : reqItems) {
                JsonObject x = e.getAsJsonObject();
                given.put(str(x, "returnItemNo").isEmpty() ? str(x, "orderItemId") : str(x, "returnItemNo"), x);
            }
        }
        // Check everything before anything changes.
        // Keyed by identity: the rows change while they are applied, and JsonObject hashes by content.
        Map<JsonObject, List<String>> oldSerials = new IdentityHashMap<>();
        Map<JsonObject, List<String>> newSerials = new IdentityHashMap<>();
        for (JsonElement e : a.getAsJsonArray("items")) {
            JsonObject ai = e.getAsJsonObject();
            JsonObject req = given.containsKey(str(ai, "returnItemNo")) ? given.get(str(ai, "returnItemNo")) : given.get(str(ai, "orderItemId"));
            JsonObject it = orderItem(o, str(ai, "orderItemId"));
            int n = ai.get("number").getAsInt();
            if (req == null) throw new BackendServer.Fault(0, "缺少回收商品: " + str(it, "skuName"));
            List<String> olds = new ArrayList<>();
            JsonArray recovered = req.getAsJsonArray("orderExchangeSerial");
            if (recovered != null) for (JsonElement x : recovered) olds.add(str(x.getAsJsonObject(), "serialNo"));
            if ("0".equals(str(it, "managerStyle"))) {
                if (olds.size() != n) throw new BackendServer.Fault(0, "请先完成回收商品串码的全部录入: " + str(it, "skuName"));
                List<String> sold = SalesEndpoints.splitSerials(str(it, "serialNo"));
                List<String> back = SalesEndpoints.splitSerials(str(it, "returnedSerials"));
                for (String sn : olds) {
                    if (!sold.contains(sn) || back.contains(sn) || olds.indexOf(sn) != olds.lastIndexOf(sn)) {
                        throw new BackendServer.Fault(0, "串码" + sn + "不属于该订单商品");
                    }
                }
            }
            oldSerials.put(ai, olds);
            if (!ret) {
                List<String> news = SalesEndpoints.splitSerials(str(req, "newSerialNo"));
                if (news.size() != n) throw new BackendServer.Fault(0, "请先完成换新商品串码的全部录入: " + str(it, "skuName"));
                newSerials.put(ai, news);
            }
        }
        List<JsonObject> taken = new ArrayList<>();
        if (!ret) {
            try {
                for (Map.Entry<JsonObject, List<String>> e : newSerials.entrySet()) {
                    JsonObject it = orderItem(o, str(e.getKey(), "orderItemId"));
                    JsonObject want = new JsonObject();
                    want.addProperty("skuName", str(it, "skuName"));
                    want.addProperty("skuId", str(it, "skuId"));
                    want.addProperty("number", e.getValue().size());
                    taken.addAll(SalesEndpoints.takeSerials(s, r.user, want, e.getValue(), str(o, "orderId")));
                }
            } catch (BackendServer.Fault f) {
                for (JsonObject x : taken) {
                    x.addProperty("status", SalesEndpoints.IN_STOCK);
                    x.addProperty("orderId", "");
                }
                throw f;
            }
        }
        // Apply.
        for (JsonElement e : a.getAsJsonArray("items")) {
            JsonObject ai = e.getAsJsonObject();
            JsonObject it = orderItem(o, str(ai, "orderItemId"));
            List<String> olds = oldSerials.get(ai);
            JsonArray recovered = new JsonArray();
            for (String sn : olds) {
                JsonObject x = s.find(SalesEndpoints.SERIALS, "devsno", sn);
                if (x != null) {
                    x.addProperty("status", GOOD.equals(mark) ? SalesEndpoints.IN_STOCK : SalesEndpoints.DEFECTIVE);
                    x.addProperty("orderId", "");
                    x.addProperty("holderId", str(keeper, "userId"));
                }
                JsonObject serial = new JsonObject();
                serial.addProperty("serialNo", sn);
                serial.addProperty("goodsStatusSign", GOOD.equals(mark) ? "1" : "2");
                serial.addProperty("exchangeWay", 1);
                recovered.add(serial);
            }
            ai.add("recovered", recovered);
            if (ret) {
                it.addProperty("returned", it.get("returned").getAsInt() + ai.get("number").getAsInt());
                List<String> back = SalesEndpoints.splitSerials(str(it, "returnedSerials"));
                back.addAll(olds);
                it.addProperty("returnedSerials", String.join(",", back));
                if ("1".equals(str(it, "managerStyle")) && GOOD.equals(mark)) {
                    for (JsonObject batch : s.table(SalesEndpoints.BATCH)) {
                        if (str(batch, "skuCode").equals(str(it, "skuId")) && str(batch, "holderId").equals(str(keeper, "userId"))) {
                            batch.addProperty("num", batch.get("num").getAsInt() + ai.get("number").getAsInt());
                        }
                    }
                }
            } else {
                List<String> news = newSerials.get(ai);
                List<String> sold = SalesEndpoints.splitSerials(str(it, "serialNo"));
                for (int i = 0; i < olds.size(); i++) sold.set(sold.indexOf(olds.get(i)), news.get(i));
                it.addProperty("serialNo", String.join(",", sold));
                ai.addProperty("newSerialNo", String.join(",", news));
            }
        }
        a.addProperty("orderReturnsStatus", ret ? WAIT_REFUND : DONE);
        a.addProperty("handleTime", SalesEndpoints.now());
        if (!ret) a.addProperty("closeTime", str(a, "handleTime"));
        a.addProperty("handleNote", str(p, "handleNote"));
        a.addProperty("returnReason", str(dict, "value"));
        a.addProperty("logisticsReceivingConfirmation", mark);
        a.addProperty("operateUser", r.get("operateUser") == null ? str(r.user, "realname") : r.get("operateUser"));
        boolean allBack = true;
        for (JsonElement e : o.getAsJsonArray("items")) allBack &= left(e.getAsJsonObject()) == 0;
        o.addProperty("status", ret && allBack ? SalesEndpoints.RETURNED : SalesEndpoints.PAID);
        return ret ? "退货成功" : "换货成功";
    }

    // ---------------------------------------------------------------- the app's shapes

    private static JsonObject returnBean(Store s, JsonObject a) {
        JsonObject o = SalesEndpoints.findOrder(s, str(a, "orderId"));
        JsonObject c = o == null ? new JsonObject() : o.getAsJsonObject("customer");
        JsonObject x = new JsonObject();
        x.addProperty("orderReturnsStatus", str(a, "orderReturnsStatus"));
        x.addProperty("returnsType", WAY_RETURN.equals(str(a, "handleWay")) ? "1" : "2");
        for (String f : new String[] {"handleWay", "afterSaleNo", "orderId", "subOrderId", "returnsNo", "returnSubmitTime", "provinceInfo"}) {
            x.addProperty(f, str(a, f));
        }
        x.addProperty("consigneeRealname", str(c, "consigneeRealname"));
        x.addProperty("consigneeTelphone", str(c, "consigneeTelphone"));
        x.addProperty("consigneeAddress", str(c, "consigneeAdress"));
        x.addProperty("itemReturnCount", a.get("itemReturnCount").getAsInt());
        x.addProperty("customerPrivince", str(c, "customerPrivince"));
        x.addProperty("customerCity", str(c, "customerCity"));
        x.addProperty("customerArea", str(c, "customerArea"));
        return x;
    }

    private static JsonObject detail(Store s, JsonObject a) {
        JsonObject o = SalesEndpoints.order(s, str(a, "orderId"));
        JsonObject d = returnBean(s, a);
        d.remove("returnsType");
        d.remove("afterSaleNo");
        d.remove("provinceInfo");
        for (String f : new String[] {"closeTime", "cancelReason", "returnReason", "handleTime", "returnsDesc", "handleNote"}) {
            d.addProperty(f, str(a, f));
        }
        d.addProperty("returnsAmount", money(a, "returnsAmount"));
        JsonArray singles = new JsonArray();
        Map<String, JsonObject> bundles = new LinkedHashMap<>();
        for (JsonElement e : a.getAsJsonArray("items")) {
            JsonObject ai = e.getAsJsonObject();
            JsonObject it = orderItem(o, str(ai, "orderItemId"));
            JsonObject good = goodBean(o, it, ai.get("number").getAsInt());
            good.add("orderExchangeSerial", ai.getAsJsonArray("recovered"));
            // Left out until the exchange gave new serials: GoodBean.listNewSn turns "" into one empty entry.
            if (!str(ai, "newSerialNo").isEmpty()) good.addProperty("newSerialNo", str(ai, "newSerialNo"));
            good.addProperty("returnItemNo", str(ai, "returnItemNo"));
            if ("02".equals(str(it, "saleType"))) {
                JsonObject bundle = bundles.get(str(it, "bundleId"));
                if (bundle == null) {
                    bundle = new JsonObject();
                    bundle.addProperty("bundleId", str(it, "bundleId"));
                    bundle.addProperty("bundleName", str(it, "bundleName"));
                    bundle.addProperty("imageSrc", str(it, "bundleImageSrc"));
                    bundle.addProperty("suitNum", ai.get("number").getAsInt() / Math.max(1, it.get("proportion").getAsInt()));
                    bundle.add("orderReturnsItems", new JsonArray());
                    bundles.put(str(it, "bundleId"), bundle);
                }
                bundle.getAsJsonArray("orderReturnsItems").add(good);
            } else {
                singles.add(good);
            }
        }
        JsonArray bundleList = new JsonArray();
        for (JsonObject bundle : bundles.values()) bundleList.add(bundle);
        d.add("orderReturnsItems", singles);
        d.add("orderReturnsBundleItems", bundleList);
        return d;
    }

    private static JsonObject goodBean(JsonObject o, JsonObject it, int number) {
        JsonObject g = new JsonObject();
        for (String f : new String[] {"skuId", "orderItemId", "skuName", "skuModeDesc", "skuModePrarms", "managerStyle"}) {
            g.addProperty(f, str(it, f));
        }
        g.addProperty("provinceInfo", str(o, "provinceInfo"));
        g.addProperty("orderId", str(o, "orderId"));
        g.addProperty("subOrderId", str(o, "subOrderId"));
        g.addProperty("skuPrice", money(it, "skuPrice"));
        g.addProperty("number", number);
        g.addProperty("subtotal", money(it, "skuPrice").multiply(BigDecimal.valueOf(number)).toPlainString());
        g.addProperty("canExchange", false);
        g.addProperty("canRefund", false);
        g.addProperty("proportion", it.get("proportion").getAsInt());
        g.addProperty("suitNumber", it.get("suitNumber").getAsInt());
        g.add("orderExchangeSerial", new JsonArray());
        g.add("newSerialNoList", new JsonArray());
        g.addProperty("kuCunNum", "");
        g.addProperty("returnItemNo", "");
        return g;
    }

    private static JsonObject exchangeGood(String saleType, String bundleId, String bundleName) {
        JsonObject x = new JsonObject();
        x.addProperty("saleType", saleType);
        x.addProperty("bundleId", bundleId);
        x.addProperty("bundleName", bundleName);
        x.addProperty("selectGoods", 0);
        x.add("orderItemExchangeOrRefunds", new JsonArray());
        return x;
    }

    // ---------------------------------------------------------------- lookups

    /** The "orderReturns" object the after-sale screens send. */
    private static JsonObject param(BackendServer.Request r) {
        JsonElement p = r.body.get("orderReturns");
        if (p == null || !p.isJsonObject()) throw new BackendServer.Fault(0, "缺少参数: orderReturns");
        return p.getAsJsonObject();
    }

    private static JsonObject afterSale(Store s, BackendServer.Request r) {
        JsonObject a = s.find(AFTER_SALES, "returnsNo", str(param(r), "returnsNo"));
        if (a == null) throw new BackendServer.Fault(0, "售后单不存在");
        return a;
    }

    private static JsonObject paidOrder(Store s, String orderId) {
        JsonObject o = SalesEndpoints.order(s, orderId);
        if (!SalesEndpoints.PAID.equals(str(o, "status"))) {
            throw new BackendServer.Fault(0, "订单" + SalesEndpoints.statusName(str(o, "status")) + "，不能申请售后");
        }
        return o;
    }

    private static JsonObject orderItem(JsonObject o, String orderItemId) {
        for (JsonElement e : o.getAsJsonArray("items")) {
            if (orderItemId.equals(str(e.getAsJsonObject(), "orderItemId"))) return e.getAsJsonObject();
        }
        throw new BackendServer.Fault(0, "订单商品不存在: " + orderItemId);
    }

    /** How many of an order line are still the customer's (not returned). */
    private static int left(JsonObject it) {
        return it.get("number").getAsInt() - it.get("returned").getAsInt();
    }

    private static boolean matches(Store s, JsonObject a, String q) {
        if (str(a, "returnsNo").contains(q) || str(a, "orderId").contains(q)) return true;
        JsonObject o = SalesEndpoints.findOrder(s, str(a, "orderId"));
        for (JsonElement e : a.getAsJsonArray("items")) {
            JsonObject ai = e.getAsJsonObject();
            if (SalesEndpoints.splitSerials(str(ai, "newSerialNo")).contains(q)) return true;
            for (JsonElement x : ai.getAsJsonArray("recovered")) if (q.equals(str(x.getAsJsonObject(), "serialNo"))) return true;
            if (o != null && SalesEndpoints.splitSerials(str(orderItem(o, str(ai, "orderItemId")), "serialNo")).contains(q)) return true;
        }
        return false;
    }

    private static String stateName(String state) {
        switch (state) {
            case WAIT_REFUND: return "已退货，待退款";
            case HANDLING: return "处理中";
            case DONE: return "已完成";
            case CANCELLED: return "已取消";
            default: return state;
        }
    }
}
