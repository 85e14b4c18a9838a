// Part of the backend stand-in (see BackendServer): stores (门店) and code-shop (码店) orders. It answers
// picking a store (the stores a person belongs to), store scan-to-order (goods by bar code, activity types,
// guide staff, submit), the store pick-out catalogue and its serial check, collecting payment (pay types,
// pay request, voucher upload, status poll), retail/wholesale order list, detail, cancel and cancel reason,
// order configs, the after-sale quantities of an order item, and code-shop order list and detail.
// Data: seed/store.json (stores with their members, store goods by bar code with serial state or batch
// stock, guide staff, pay types, activity types, order configs, store orders, code-shop orders). The
// catalogue for pick-out is the dept's goods of seed/sales.json (table salesGoods). A payment never
// completes here: an order stays unpaid until a test calls StoreEndpoints.markPaid.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes each endpoint, through BackendServer.on, to a lambda or helper that reads and changes the
 * JSON rows of the shared Store tables in place and refuses bad input by throwing
 * BackendServer.Fault. Store access goes by membership: userDepts and checkDept look for the
 * caller's userId in each store's userIds. An order starts in submit, which checks every line
 * before it holds serials (status HELD plus the orderId) and takes batch quantities off stock.
 * payRequest then checks the payment and appends it to payRequests. The order ends either in
 * markPaid, which sets PAID and marks the held serials sold, or in the cancel route, which calls
 * release to put serials and quantities back. mainOrder, subOrder, audit and item build the list,
 * detail and submit answers from the stored order each time one is asked for, so those answers
 * keep no state of their own.
 */
public final class StoreEndpoints {
    private StoreEndpoints() {
    }

    static final String DEPTS = "storeDepts";
    static final String GOODS = "storeGoods";
    static final String STAFF = "storeStaff";
    static final String PAY_TYPES = "storePayTypes";
    static final String ACTIVITIES = "storeActivityTypes";
    static final String CONFIGS = "storeOrderConfigs";
    static final String ORDERS = "storeOrders";
    static final String CODE_ORDERS = "codeShopOrders";
    static final String VOUCHERS = "storeVouchers";

    /** Sub-order states (ConstantOrder). */
    static final String TO_PAY = "01";
    static final String PAID = "05";
    static final String CANCELLED = "09";

    /** Serial states in storeGoods: on hand, held by a store order, pre-occupied elsewhere. */
    static final String ON_HAND = "1";
    static final String HELD = "2";

    static void register(BackendServer b) {
        // ---- pick a store ----
        b.on("GET", "authentication-api/csmDept/querydeptByPerson/{userID}", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : b.store.table(DEPTS)) {
                if (!strings(d.get("userIds")).contains(r.require("userID"))) continue;
                JsonObject row = d.deepCopy();
                row.remove("userIds");
                out.add(row);
            }
            return out;
        });

        // ---- scan to order ----
        b.on("POST", "pcshop-api/devsnoSale/barCodeQueryBatchForApp", r -> barCodes(b.store, r));
        b.on("GET", "pcshop-api/devsnoSale/activityTypeQuery", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : b.store.table(ACTIVITIES)) {
                if (a.get("valid").getAsInt() == 1 && userDepts(b.store, r.user).contains(str(a, "deptCode"))) out.add(a);
            }
            return out;
        });
        b.on("POST", "pcshop-api/pcshop/querySatffForApp", r -> {
            String name = trim(r.get("employeeName"));
            String no = trim(r.get("employeeNo"));
            Set<String> depts = userDepts(b.store, r.user);
            JsonArray out = new JsonArray();
            for (JsonObject g : b.store.table(STAFF)) {
                if (!depts.contains(str(g, "deptCode"))) continue;
                JsonArray emps = new JsonArray();
                for (JsonElement e : g.getAsJsonArray("employees")) {
                    JsonObject emp = e.getAsJsonObject();
                    if (!str(emp, "employeeName").contains(name) || !str(emp, "employeeNo").contains(no)) continue;
                    emps.add(emp.deepCopy());
                }
                if (emps.size() == 0) continue;
                JsonObject group = new JsonObject();
                group.add("csmDept", g.get("csmDept").deepCopy());
                group.add("employees", emps);
                out.add(group);
            }
            return out;
        });
        b.on("POST", "pcshop-api/devsnoSale/orderSubmitInclNoStockNewForApp", r -> submitBean(submit(b.store, r)));

        // ---- pick-out catalogue ----
        b.on("POST", "pcshop-api/devsnoSale/saleGoodsPageForApp", r -> saleGoodsPage(b.store, r));
        b.on("POST", "pcshop-api/devsnoSale/devsnoCheck", r -> {
            Set<String> depts = userDepts(b.store, r.user);
            JsonArray list = new JsonArray();
            List<String> refused = new ArrayList<>();
            // The app sends the serials quoted: 'A','B'.
            for (String sn : r.require("devsno").split("[',\\s]+")) {
                if (sn.isEmpty()) continue;
                JsonObject g = null;
                for (JsonObject row : b.store.table(GOODS)) {
                    if (sn.equals(str(row, "barCode")) && depts.contains(str(row, "deptCode")) && row.get("inventoryManage").getAsInt() == 0) g = row;
                }
                if (g == null || g.get("state").getAsInt() != 1 || !ON_HAND.equals(str(g, "status"))) {
                    refused.add(sn);
                    continue;
                }
                JsonObject d = b.store.find(DEPTS, "deptCode", str(g, "deptCode"));
                JsonObject row = new JsonObject();
                row.addProperty("devsno", sn);
                row.addProperty("skuID", str(g, "skuId"));
                row.addProperty("sku", str(g, "skuCode"));
                row.addProperty("skuApp", str(g, "skuCode"));
                row.addProperty("skuNameApp", str(g, "skuName"));
                row.addProperty("spuID", str(g, "spuId"));
                row.addProperty("spuApp", str(g, "spuCode"));
                row.addProperty("spuNameApp", str(g, "spuName"));
                row.addProperty("brandApp", str(g, "brandName"));
                row.addProperty("classId", str(g, "categoryId"));
                row.addProperty("skuClassApp", str(g, "category"));
                row.addProperty("spuClass", str(g, "category"));
                row.addProperty("goodsTypeApp", str(g, "category"));
                row.addProperty("storeId", str(g, "deptCode"));
                row.addProperty("storeName", str(d, "deptName"));
                row.addProperty("status", str(g, "status"));
                row.addProperty("appstatus", str(g, "status"));
                row.addProperty("isApp", "1");
                row.addProperty("isBad", 0);
                row.addProperty("isbadString", "良品");
                row.addProperty("invTypeApp", "1");
                row.addProperty("invTypeAppName", "门店库存");
                row.addProperty("invtypes", "1");
                row.addProperty("invtypesString", "门店库存");
                row.addProperty("storageage", "");
                list.add(row);
            }
            if (list.size() == 0) throw new BackendServer.Fault(0, "串码" + String.join(",", refused) + "不存在或不可销售");
            JsonObject out = new JsonObject();
            out.add("list", list);
            out.addProperty("count", list.size());
            return out;
        });

        // ---- collect payment ----
        b.on("GET", "pcshop-api/devsnoSale/payTypeQuery", r -> payTypes(b.store, r, "retail"));
        b.on("GET", "pcshop-api/batchSale/payTypeQuery", r -> payTypes(b.store, r, "wholesale"));
        b.on("POST", "pcshop-api/devsnoSale/uploadFileForApp", r -> {
            String name = r.require("file");
            if (Integer.parseInt(r.params.getOrDefault("file.size", "0")) == 0) throw new BackendServer.Fault(0, "上传的文件为空");
            JsonObject v = new JsonObject();
            v.addProperty("fileName", name);
            v.addProperty("userId", str(r.user, "userId"));
            b.store.insert(VOUCHERS, v);
            v.addProperty("filePath", "/voucher/" + str(v, "id") + "/" + name);
            JsonObject out = new JsonObject();
            out.addProperty("fileName", name);
            out.addProperty("filePath", str(v, "filePath"));
            out.addProperty("url", "image" + str(v, "filePath"));
            return out;
        });
        b.on("POST", "pcshop-api/devsnoSale/payRequestForApp", r -> payRequest(b.store, r));
        b.on("GET", "pcshop-api/devsnoSale/orderStatusQuery", r -> {
            JsonObject o = order(b.store, ORDERS, r.require("orderId"));
            JsonObject out = new JsonObject();
            out.addProperty("serialId", str(o, "serialId"));
            out.addProperty("orderStatus", !TO_PAY.equals(str(o, "status")) && !CANCELLED.equals(str(o, "status")));
            return out;
        });

        // ---- orders list, detail, cancel ----
        b.on("POST", "order-api/orderApp/getOrderListPage/{page}/{size}", r -> {
            String dept = r.get("deptCode");
            List<String> states = strings(r.body.get("subOrderStatusArr"));
            List<String> types = strings(r.body.get("subOrderTypes"));
            String search = trim(r.get("serialNoOrOrderId"));
            String channel = r.get("orderChannel");
            Set<String> depts = userDepts(b.store, r.user);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : newestFirst(b.store.table(ORDERS))) {
                if (!depts.contains(str(o, "deptCode"))) continue;
                if (dept != null && !dept.isEmpty() && !dept.equals(str(o, "deptCode"))) continue;
                if (!states.isEmpty() && !states.contains(str(o, "status"))) continue;
                if (!types.isEmpty() && !types.contains(str(o, "subOrderType"))) continue;
                if (channel != null && !channel.isEmpty() && !channel.equals(str(o, "orderChannel"))) continue;
                if (!search.isEmpty() && !matches(o, search)) continue;
                rows.add(listRow(o));
            }
            return Store.page(rows, r.intParam("page", 1), r.intParam("size", 10));
        });
        b.on("POST", "order-api/orderApp/orderDetailQuerryForApp", r -> detailBean(order(b.store, ORDERS, r.require("orderId"))));
        b.on("POST", "order-api/orderApp/orderConfigQueryByProvinceForApp", r -> configs(b.store, r, "province"));
        b.on("POST", "pcshop-api/devsnoSale/orderCancel", r -> {
            JsonObject o = order(b.store, ORDERS, r.require("orderId"));
            if (!TO_PAY.equals(str(o, "status"))) throw new BackendServer.Fault(402, "订单" + statusName(str(o, "status")) + "，不能取消");
            release(b.store, o);
            o.addProperty("status", CANCELLED);
            o.addProperty("closeTime", now());
            o.addProperty("cancelReason", trim(r.get("cancelReason")));
            return str(o, "orderId");
        });
        b.on("POST", "order-api/orderApp/editCancelReason", r -> {
            JsonObject o = order(b.store, ORDERS, r.require("orderId"));
            if (!CANCELLED.equals(str(o, "status"))) throw new BackendServer.Fault(402, "订单未取消，不能修改取消原因");
            o.addProperty("cancelReason", trim(r.get("cancelReason")));
            return str(o, "orderId");
        });

        // ---- after-sale ----
        b.on("POST", "order-api/orderApp/afterSale/getAfterSaleOrderItemList", r -> {
            String itemId = r.require("orderItemId");
            for (JsonObject o : b.store.table(ORDERS)) {
                for (JsonElement e : o.getAsJsonArray("items")) {
                    JsonObject it = e.getAsJsonObject();
                    if (!itemId.equals(str(it, "orderItemId"))) continue;
                    if (!PAID.equals(str(o, "status"))) throw new BackendServer.Fault(0, "订单" + statusName(str(o, "status")) + "，不能申请售后");
                    JsonObject row = new JsonObject();
                    row.addProperty("orderItemId", itemId);
                    row.addProperty("skuName", str(it, "skuName"));
                    row.addProperty("number", it.get("number").getAsInt() - it.get("afterSaleNumber").getAsInt());
                    JsonArray out = new JsonArray();
                    out.add(row);
                    return out;
                }
            }
            throw new BackendServer.Fault(0, "订单商品不存在");
        });

        // ---- code-shop orders ----
        b.on("POST", "order-api/orderApp/getCodeShopOrderListPage/{page}/{size}", r -> {
            String employeeId = r.get("employeeId") == null || r.get("employeeId").isEmpty() ? str(r.user, "userId") : r.get("employeeId");
            List<String> states = strings(r.body.get("subOrderStatusArr"));
            String search = trim(r.get("serialNoOrOrderId"));
            String cat = r.get("orderChannelCat");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : newestFirst(b.store.table(CODE_ORDERS))) {
                if (!employeeId.equals(str(o, "employeeId"))) continue;
                if (cat != null && !cat.isEmpty() && !cat.equals(str(o, "orderChannelCat"))) continue;
                if (!states.isEmpty() && !states.contains(str(o, "status"))) continue;
                if (!search.isEmpty() && !matches(o, search)) continue;
                rows.add(listRow(o));
            }
            return Store.page(rows, r.intParam("page", 1), r.intParam("size", 10));
        });
        b.on("POST", "order-api/orderApp/getCodeShopOrderDetailForApp", r -> {
            JsonObject o = order(b.store, CODE_ORDERS, r.require("orderId"));
            if (!str(o, "employeeId").equals(str(r.user, "userId"))) throw new BackendServer.Fault(0, "订单不存在");
            return detailBean(o);
        });
        b.on("POST", "order-api/orderApp/orderConfigQueryByShopId", r -> configs(b.store, r, "shopId"));
    }

    /** Test hook: the payment of the store order went through (the stand-in has no payment provider). */
    public static void markPaid(Store s, String orderId) {
        JsonObject o = order(s, ORDERS, orderId);
        if (!TO_PAY.equals(str(o, "status"))) throw new IllegalStateException("order " + orderId + " is " + str(o, "status"));
        JsonArray requests = o.getAsJsonArray("payRequests");
        if (requests.size() > 0) o.addProperty("payChannel", str(requests.get(requests.size() - 1).getAsJsonObject(), "type"));
        o.addProperty("status", PAID);
        o.addProperty("payTime", now());
        for (JsonObject g : s.table(GOODS)) {
            if (orderId.equals(str(g, "orderId"))) g.addProperty("status", "sold");
        }
    }

    // ---- scan to order ----

    private static JsonObject barCodes(Store s, BackendServer.Request r) {
        String dept = r.require("deptCode");
        checkDept(s, r.user, dept);
        Set<String> codes = new LinkedHashSet<>();
        for (String c : r.require("barCodes").replaceAll("[\\[\\]\"]", "").split("[,\\s]+")) if (!c.trim().isEmpty()) codes.add(c.trim());
        JsonArray goods = new JsonArray();
        JsonArray err = new JsonArray();
        JsonArray noStock = new JsonArray();
        for (String code : codes) {
            JsonObject g = null;
            for (JsonObject row : s.table(GOODS)) if (code.equals(str(row, "barCode")) && dept.equals(str(row, "deptCode"))) g = row;
            if (g == null) {
                noStock.add(code);
            } else if (g.get("state").getAsInt() != 1) {
                err.add(code);
            } else if (g.get("inventoryManage").getAsInt() == 0 ? !ON_HAND.equals(str(g, "status")) : g.get("stockNum").getAsInt() <= 0) {
                noStock.add(code);
            } else {
                JsonObject out = g.deepCopy();
                out.remove("deptCode");
                out.remove("status");
                out.remove("orderId");
                if (g.get("inventoryManage").getAsInt() == 0) out.add("stockNum", JsonNull.INSTANCE);
                out.addProperty("num", 0);
                out.addProperty("buyNum", 0);
                out.add("activeInfo", JsonNull.INSTANCE);
                goods.add(out);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", goods.size());
        out.add("goods", goods);
        out.add("errDevsno", err);
        out.addProperty("errDevsnoCount", err.size());
        out.add("noStockDevsno", noStock);
        out.addProperty("noStockDevsnoCount", noStock.size());
        return out;
    }

    private static JsonObject submit(Store s, BackendServer.Request r) {
        JsonObject info = r.body.getAsJsonObject("orderInfo");
        if (info == null) throw new BackendServer.Fault(0, "缺少参数: orderInfo");
        String dept = r.get("deptCode") != null ? r.get("deptCode") : str(info, "deptCode");
        JsonObject store = checkDept(s, r.user, dept);
        JsonArray subs = info.getAsJsonArray("orderSubInfos");
        if (subs == null || subs.size() == 0) throw new BackendServer.Fault(0, "订单缺少子订单");
        JsonObject sub = subs.get(0).getAsJsonObject();
        if (str(sub, "employeeId") == null || str(sub, "employeeId").isEmpty()) throw new BackendServer.Fault(0, "请选择销售人员");
        String orderType = str(info, "orderType");
        JsonObject customer = sub.has("orderAuditbizInfo") && sub.get("orderAuditbizInfo").isJsonObject()
                ? sub.getAsJsonObject("orderAuditbizInfo").deepCopy() : new JsonObject();
        if ("02".equals(orderType) && str(customer, "consigneeRealname") == null && str(customer, "enterpriseName") == null) {
            throw new BackendServer.Fault(0, "批发订单需填写客户信息");
        }
        JsonArray reqItems = sub.getAsJsonArray("orderItems");
        if (reqItems == null || reqItems.size() == 0) throw new BackendServer.Fault(0, "订单没有商品");

        String orderId = "SO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (s.table(ORDERS).size() + 1);
        // Check every line before holding any stock, so a refused order holds nothing.
        List<JsonObject> holds = new ArrayList<>();
        Map<JsonObject, Integer> batches = new LinkedHashMap<>();
        JsonArray items = new JsonArray();
        BigDecimal original = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        int line = 1;
        for (JsonElement e : reqItems) {
            JsonObject req = e.getAsJsonObject();
            String skuCode = str(req, "skuId");
            int number = req.get("number").getAsInt();
            if (number <= 0) throw new BackendServer.Fault(0, str(req, "skuName") + "数量有误");
            JsonObject any = null;
            for (JsonObject g : s.table(GOODS)) {
                if (skuCode.equals(str(g, "skuCode")) && dept.equals(str(g, "deptCode")) && (any == null || g.get("state").getAsInt() == 1)) any = g;
            }
            if (any == null || any.get("state").getAsInt() != 1) throw new BackendServer.Fault(0, str(req, "skuName") + "未在本门店上架");
            List<String> serials = new ArrayList<>();
            for (String sn : trim(str(req, "serialNo")).split(",")) if (!sn.trim().isEmpty()) serials.add(sn.trim());
            if (any.get("inventoryManage").getAsInt() == 0) {
                if (serials.size() > number) throw new BackendServer.Fault(0, str(req, "skuName") + "串码数量多于购买数量");
                for (String sn : serials) {
                    JsonObject g = null;
                    for (JsonObject row : s.table(GOODS)) if (sn.equals(str(row, "barCode")) && dept.equals(str(row, "deptCode"))) g = row;
                    if (g == null || !skuCode.equals(str(g, "skuCode")) || !ON_HAND.equals(str(g, "status")) || holds.contains(g)) {
                        throw new BackendServer.Fault(0, "串码" + sn + "不存在或被预占");
                    }
                    holds.add(g);
                }
            } else {
                int want = number + batches.getOrDefault(any, 0);
                if (any.get("stockNum").getAsInt() < want) throw new BackendServer.Fault(0, str(req, "skuName") + "库存不足");
                batches.put(any, want);
            }
            BigDecimal price = decimal(req.get("skuPrice")).setScale(2, RoundingMode.HALF_UP);
            BigDecimal subtotal = price.multiply(BigDecimal.valueOf(number)).setScale(2, RoundingMode.HALF_UP);
            BigDecimal lineDiscount = BigDecimal.ZERO;
            String active = trim(str(req, "activeInfo"));
            if (active.startsWith("[")) {
                for (JsonElement c : JsonParser.parseString(active).getAsJsonArray()) {
                    JsonObject coupon = c.getAsJsonObject();
                    int multiple = coupon.has("multiple") ? coupon.get("multiple").getAsInt() : 1;
                    lineDiscount = lineDiscount.add(decimal(coupon.get("number")).multiply(BigDecimal.valueOf(multiple)));
                }
            }
            lineDiscount = lineDiscount.setScale(2, RoundingMode.HALF_UP);
            if (lineDiscount.compareTo(subtotal) > 0) throw new BackendServer.Fault(0, str(req, "skuName") + "的抵扣金额大于商品金额");
            JsonObject it = new JsonObject();
            it.addProperty("orderItemId", orderId + "-" + line++);
            for (String f : new String[]{"bundleId", "shopGoodsName", "bundleImageSrc", "skuId", "skuUniqueId", "skuName", "spuId",
                    "spuUniqueId", "spuName", "brandChName", "brandId", "classAllLevelName", "classAllLevelId"}) {
                it.addProperty(f, str(req, f));
            }
            it.addProperty("managerStyle", any.get("inventoryManage").getAsInt());
            it.addProperty("number", number);
            it.addProperty("skuPrice", price);
            it.addProperty("subtotal", subtotal);
            it.addProperty("serialNo", String.join(",", serials));
            it.addProperty("activeInfo", active.isEmpty() ? "[]" : active);
            it.addProperty("discount", lineDiscount);
            it.addProperty("afterSaleNumber", 0);
            it.addProperty("skuAttr", str(any, "skuAttr"));
            items.add(it);
            original = original.add(subtotal);
            discount = discount.add(lineDiscount);
        }
        for (JsonObject g : holds) {
            g.addProperty("status", HELD);
            g.addProperty("orderId", orderId);
        }
        for (Map.Entry<JsonObject, Integer> e : batches.entrySet()) {
            e.getKey().addProperty("stockNum", e.getKey().get("stockNum").getAsInt() - e.getValue());
        }

        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        o.addProperty("subOrderId", orderId + "01");
        o.addProperty("serialId", "SN" + orderId);
        o.addProperty("orderType", orderType);
        o.addProperty("subOrderType", str(sub, "subOrderType") == null ? orderType : str(sub, "subOrderType"));
        o.addProperty("orderChannel", 10);
        o.addProperty("orderChannelCat", 10);
        o.addProperty("deptCode", dept);
        o.addProperty("deptName", str(store, "deptName"));
        o.add("codeShopId", JsonNull.INSTANCE);
        o.add("codeShopName", JsonNull.INSTANCE);
        o.addProperty("status", TO_PAY);
        o.addProperty("createTime", now());
        o.addProperty("payTime", "");
        o.addProperty("closeTime", "");
        o.addProperty("cancelReason", "");
        for (String f : new String[]{"employeeId", "employeeName", "employeeNo", "employeeTel", "employeeDeptCode", "employeeDeptName"}) {
            o.addProperty(f, trim(str(sub, f)));
        }
        o.addProperty("payeeId", str(r.user, "userId"));
        o.addProperty("payeeName", str(r.user, "realname"));
        o.addProperty("payeeNo", trim(str(sub, "payeeNo")));
        o.add("customer", customer);
        o.addProperty("customerNote", trim(str(sub, "subCustomerNote")));
        o.add("items", items);
        o.addProperty("originalPrice", original);
        o.addProperty("discount", discount);
        o.addProperty("payPrice", original.subtract(discount));
        o.addProperty("payChannel", "");
        o.add("payRequests", new JsonArray());
        o.addProperty("paymentDeptCode", dept);
        s.table(ORDERS).add(o);
        return o;
    }

    // ---- pick-out catalogue ----

    private static JsonObject saleGoodsPage(Store s, BackendServer.Request r) {
        String category = trim(r.get("category"));
        String name = trim(r.get("goodsName"));
        String inventoryManage = trim(r.get("inventoryManage"));
        String saleType = trim(r.get("saleType"));
        Set<String> depts = userDepts(s, r.user);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : s.table("salesGoods")) {
            if (g.get("state").getAsInt() != 1 || !str(g, "deptCode").equals(str(r.user, "deptCode"))) continue;
            if (!category.isEmpty() && !category.equals(str(g, "categoryId")) && !category.equals(str(g, "category"))) continue;
            if (!name.isEmpty() && !str(g, "goodsName").contains(name) && !str(g, "spuName").contains(name)) continue;
            if (!inventoryManage.isEmpty() && !inventoryManage.equals(str(g, "inventoryManage"))) continue;
            if (!saleType.isEmpty() && !saleType.equals(str(g, "saleType"))) continue;
            if (!g.has("skus")) continue;
            JsonArray skus = new JsonArray();
            int total = 0;
            for (JsonElement e : g.getAsJsonArray("skus")) {
                JsonObject k = e.getAsJsonObject();
                int stock = 0;
                for (JsonObject sg : s.table(GOODS)) {
                    if (!str(k, "skuCode").equals(str(sg, "skuCode")) || !depts.contains(str(sg, "deptCode")) || sg.get("state").getAsInt() != 1) continue;
                    stock += sg.get("inventoryManage").getAsInt() == 0 ? (ON_HAND.equals(str(sg, "status")) ? 1 : 0) : sg.get("stockNum").getAsInt();
                }
                JsonObject sku = k.deepCopy();
                sku.addProperty("id", str(k, "skuId"));
                sku.addProperty("offlineGoodsId", str(g, "id"));
                sku.addProperty("offlineGoodsSpuId", str(k, "spuId"));
                sku.addProperty("goodsId", str(g, "id"));
                sku.addProperty("goodsName", str(g, "goodsName"));
                sku.addProperty("brandId", str(g, "brandId"));
                sku.addProperty("brandName", str(g, "brandName"));
                sku.addProperty("category", str(g, "category"));
                sku.addProperty("categoryId", str(g, "categoryId"));
                sku.addProperty("inventoryManage", g.get("inventoryManage").getAsInt());
                sku.addProperty("saleType", g.get("saleType").getAsInt());
                sku.addProperty("state", 1);
                sku.addProperty("productState", 1);
                sku.addProperty("proLevel", 1);
                sku.addProperty("codification", str(k, "skuCode"));
                // num is how many of the SKU one sale holds (SkuBean multiplies its price by it); the stock is stockNum.
                sku.addProperty("num", 1);
                sku.addProperty("stockNum", stock);
                sku.addProperty("wishOccupancyType", "0");
                sku.add("activeInfo", JsonNull.INSTANCE);
                skus.add(sku);
                total += stock;
            }
            JsonObject p = new JsonObject();
            for (String f : new String[]{"id", "goodsName", "goodsCode", "spuName", "category", "categoryId", "image", "inventoryManage",
                    "deptCode", "remark", "createBy", "updateBy"}) {
                p.addProperty(f, str(g, f));
            }
            for (String f : new String[]{"advicePriceMin", "advicePriceMax", "proPriceMin", "proPriceMax", "tradePriceMin", "tradePriceMax",
                    "saleType", "state", "salesChangeTime", "salesReturnTime", "createTime", "updateTime"}) {
                p.add(f, g.get(f));
            }
            p.addProperty("num", total);
            p.addProperty("skuNum", skus.size());
            p.addProperty("skuOnLineNum", skus.size());
            p.addProperty("countSelect", 0);
            p.add("saleGoodsList", skus);
            rows.add(p);
        }
        return Store.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
    }

    // ---- payment ----

    private static JsonObject payTypes(Store s, BackendServer.Request r, String kind) {
        String dept = r.require("deptCode");
        checkDept(s, r.user, dept);
        JsonArray list = new JsonArray();
        for (JsonObject p : s.table(PAY_TYPES)) {
            if (!dept.equals(str(p, "deptCode")) || !kind.equals(str(p, "saleKind"))) continue;
            JsonObject way = new JsonObject();
            way.addProperty("paymentReceiveId", str(p, "paymentReceiveId"));
            way.addProperty("name", str(p, "name"));
            way.addProperty("type", str(p, "type"));
            list.add(way);
        }
        JsonObject out = new JsonObject();
        out.addProperty("deptCode", dept);
        out.add("list", list);
        return out;
    }

    private static String payRequest(Store s, BackendServer.Request r) {
        JsonObject o = order(s, ORDERS, r.require("orderId"));
        if (!TO_PAY.equals(str(o, "status"))) throw new BackendServer.Fault(402, "订单" + statusName(str(o, "status")) + "，不能收款");
        JsonArray channels = r.body.getAsJsonArray("payChannelDescription");
        if (channels == null || channels.size() == 0) throw new BackendServer.Fault(0, "请选择收款方式");
        JsonObject channel = channels.get(0).getAsJsonObject();
        JsonObject type = null;
        for (JsonObject p : s.table(PAY_TYPES)) {
            if (str(p, "paymentReceiveId").equals(str(channel, "paymentReceiveId")) && str(p, "deptCode").equals(str(o, "paymentDeptCode"))) type = p;
        }
        if (type == null) throw new BackendServer.Fault(0, "收款方式未配置");
        if (decimal(channel.get("amount")).compareTo(new BigDecimal(str(o, "payPrice"))) != 0) throw new BackendServer.Fault(0, "收款金额与订单应付金额不符");
        JsonObject voucher = r.body.has("payVoucherInfo") && r.body.get("payVoucherInfo").isJsonObject() ? r.body.getAsJsonObject("payVoucherInfo") : null;
        if ("06".equals(str(type, "type"))) {
            if (voucher == null || s.find(VOUCHERS, "filePath", str(voucher, "filePath")) == null) throw new BackendServer.Fault(0, "请上传付款凭证");
        }
        JsonObject req = new JsonObject();
        req.addProperty("paymentReceiveId", str(type, "paymentReceiveId"));
        req.addProperty("type", str(type, "type"));
        req.addProperty("amount", str(o, "payPrice"));
        req.addProperty("time", now());
        req.add("payVoucherInfo", voucher == null ? JsonNull.INSTANCE : voucher.deepCopy());
        o.getAsJsonArray("payRequests").add(req);
        String t = str(type, "type");
        if ("05".equals(t) || "06".equals(t)) return "收款信息已提交，等待确认";
        // A QR channel: the code the customer scans names the order, the channel and the amount.
        return "iotpay://" + str(type, "paymentReceiveId") + "?orderId=" + str(o, "orderId") + "&amount=" + str(o, "payPrice")
                + "&req=" + o.getAsJsonArray("payRequests").size();
    }

    // ---- shapes the app reads ----

    private static JsonObject submitBean(JsonObject o) {
        JsonObject out = new JsonObject();
        out.addProperty("orderId", str(o, "orderId"));
        out.addProperty("serialId", str(o, "serialId"));
        out.addProperty("orderStatus", str(o, "status"));
        out.addProperty("orderType", str(o, "orderType"));
        out.addProperty("createTime", str(o, "createTime"));
        out.addProperty("hallShopId", str(o, "deptCode"));
        out.addProperty("paymentDeptCode", str(o, "paymentDeptCode"));
        out.addProperty("orderOriginalPrice", new BigDecimal(str(o, "originalPrice")));
        out.addProperty("orderTotalPrice", new BigDecimal(str(o, "originalPrice")));
        out.addProperty("orderTotalPayPrice", new BigDecimal(str(o, "payPrice")));
        out.addProperty("discountPrice", new BigDecimal(str(o, "discount")));
        out.addProperty("deduction", 0);
        out.addProperty("employeeId", str(o, "employeeId"));
        out.addProperty("employeeName", str(o, "employeeName"));
        out.addProperty("customerName", trim(str(o.getAsJsonObject("customer"), "consigneeRealname")));
        out.addProperty("customerType", trim(str(o.getAsJsonObject("customer"), "customerType")));
        out.addProperty("customerNote", str(o, "customerNote"));
        out.addProperty("orderChannel", o.get("orderChannel").getAsInt());
        out.addProperty("orderChannelCat", o.get("orderChannelCat").getAsInt());
        out.addProperty("orderItemCount", o.getAsJsonArray("items").size());
        out.addProperty("subOrderCount", 1);
        out.addProperty("payChannel", str(o, "payChannel"));
        out.addProperty("activeInfo", "");
        JsonArray subs = new JsonArray();
        subs.add(subOrder(o, "orderItems"));
        out.add("orderSubInfos", subs);
        return out;
    }

    static JsonObject listRow(JsonObject o) {
        JsonObject out = mainOrder(o);
        out.addProperty("paid", !TO_PAY.equals(str(o, "status")) && !CANCELLED.equals(str(o, "status")));
        out.addProperty("canClose", TO_PAY.equals(str(o, "status")));
        JsonArray subs = new JsonArray();
        subs.add(subOrder(o, "orderItems"));
        out.add("subOrderInfoVos", subs);
        return out;
    }

    static JsonObject detailBean(JsonObject o) {
        JsonObject data = mainOrder(o);
        JsonArray subs = new JsonArray();
        subs.add(subOrder(o, "detail"));
        data.add("orderSubInfos", subs);
        data.add("orderCoupons", new JsonArray());
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("orderId", str(o, "orderId"));
        out.addProperty("subOrderId", str(o, "subOrderId"));
        out.addProperty("serialId", str(o, "serialId"));
        out.addProperty("result", "0");
        out.addProperty("resultComment", "查询成功");
        return out;
    }

    private static JsonObject mainOrder(JsonObject o) {
        JsonObject c = o.getAsJsonObject("customer");
        JsonObject out = new JsonObject();
        out.addProperty("orderId", str(o, "orderId"));
        out.addProperty("subOrderId", str(o, "subOrderId"));
        out.addProperty("serialId", str(o, "serialId"));
        out.addProperty("orderType", str(o, "orderType"));
        out.addProperty("orderStatus", str(o, "status"));
        out.addProperty("orderStatusNote", statusName(str(o, "status")));
        out.addProperty("orderStatusForShoppingMall", str(o, "status"));
        out.addProperty("createTime", str(o, "createTime"));
        out.addProperty("payTime", str(o, "payTime"));
        out.addProperty("closeTime", str(o, "closeTime"));
        out.addProperty("orderChannel", o.get("orderChannel").getAsInt());
        out.addProperty("orderChannelCat", o.get("orderChannelCat").getAsInt());
        out.addProperty("orderChannelName", o.get("orderChannel").getAsInt() == 40 ? "码店" : "门店");
        out.addProperty("orderOriginalPrice", new BigDecimal(str(o, "originalPrice")));
        out.addProperty("orderTotalPrice", new BigDecimal(str(o, "originalPrice")));
        out.addProperty("orderTotalPayPrice", new BigDecimal(str(o, "payPrice")));
        out.addProperty("discountPrice", new BigDecimal(str(o, "discount")));
        out.addProperty("deduction", 0);
        out.addProperty("paymentDeptCode", str(o, "paymentDeptCode"));
        out.addProperty("hallShopId", str(o, "deptCode"));
        out.addProperty("payChannel", str(o, "payChannel"));
        out.addProperty("payChannelDescription", payName(str(o, "payChannel")));
        out.addProperty("paymentType", payName(str(o, "payChannel")));
        out.addProperty("provinceInfo", "44");
        out.addProperty("customerName", trim(str(c, "consigneeRealname")));
        out.addProperty("customerType", trim(str(c, "customerType")));
        out.addProperty("customerNote", str(o, "customerNote"));
        out.addProperty("customerId", "");
        out.addProperty("customerLoginAccount", trim(str(c, "consigneeTelphone")));
        out.addProperty("employeeId", str(o, "employeeId"));
        out.addProperty("employeeName", str(o, "employeeName"));
        out.addProperty("escrowTradeNo", "");
        out.addProperty("isInvoices", "31");
        out.addProperty("orderDeleveryCat", "10");
        out.addProperty("orderNote", "");
        out.addProperty("appraiseStatus", "0");
        out.addProperty("consumerPaymentType", "");
        out.addProperty("cutoffStatus", "");
        out.addProperty("isApproved", 0);
        out.addProperty("needApproved", 0);
        out.addProperty("orderItemCount", o.getAsJsonArray("items").size());
        out.addProperty("orderLogisticsFee", 0);
        out.addProperty("subOrderCount", 1);
        out.addProperty("activeInfo", "");
        return out;
    }

    /** The sub-order: "orderItems" for lists and submit answers (StoreOrderItem), "detail" for the detail (OrderDetailItem). */
    private static JsonObject subOrder(JsonObject o, String shape) {
        boolean detail = "detail".equals(shape);
        JsonObject out = new JsonObject();
        out.addProperty("orderId", str(o, "orderId"));
        out.addProperty("subOrderId", str(o, "subOrderId"));
        out.addProperty("subOrderStatus", str(o, "status"));
        out.addProperty("subOrderStatusNote", statusName(str(o, "status")));
        out.addProperty("subOrderType", str(o, "subOrderType"));
        out.addProperty("subOrderCat", "61");
        out.addProperty("subOrderCatVo", "61");
        out.addProperty("subOrderDeleveryCat", "10");
        out.addProperty("subOrderFlowCat", "");
        out.addProperty("subReservationCat", "");
        out.addProperty("subIsUnpackingInspection", false);
        out.addProperty("createTime", str(o, "createTime"));
        out.addProperty("closeTime", str(o, "closeTime"));
        out.addProperty("confirmTime", str(o, "payTime"));
        out.addProperty("signatureTime", "");
        out.addProperty("cancelReason", str(o, "cancelReason"));
        out.addProperty("handleNote", "");
        out.addProperty("expressStatus", "");
        out.addProperty("cutoffStatus", "");
        for (String f : new String[]{"employeeId", "employeeName", "employeeNo", "employeeTel", "employeeDeptCode", "employeeDeptName",
                "payeeId", "payeeName", "payeeNo"}) {
            out.addProperty(f, str(o, f));
        }
        out.addProperty("actEmployeeId", str(o, "employeeId"));
        out.addProperty("actEmployeeName", str(o, "employeeName"));
        out.addProperty("actEmployeeNo", str(o, "employeeNo"));
        out.addProperty("payeeDeptCode", str(o, "deptCode"));
        out.addProperty("payeeDeptName", str(o, "deptName"));
        out.addProperty("roomStoreId", str(o, "deptCode"));
        out.addProperty("shopId", o.get("codeShopId").isJsonNull() ? str(o, "deptCode") : str(o, "codeShopId"));
        out.addProperty("shopName", o.get("codeShopName").isJsonNull() ? str(o, "deptName") : str(o, "codeShopName"));
        out.add("codeShopId", o.get("codeShopId"));
        out.add("codeShopName", o.get("codeShopName"));
        out.addProperty("storeId", str(o, "deptCode"));
        out.addProperty("shopCityCode", "4401");
        out.addProperty("provinceInfo", "44");
        out.addProperty("subCustomerNote", str(o, "customerNote"));
        out.addProperty("orderChannel", o.get("orderChannel").getAsInt());
        out.addProperty("orderChannelCat", o.get("orderChannelCat").getAsInt());
        BigDecimal original = new BigDecimal(str(o, "originalPrice"));
        out.addProperty("subOrderOriginalPrice", original);
        out.addProperty("subOrderTotalPrice", original);
        out.addProperty("orderTotalPayPrice", new BigDecimal(str(o, "payPrice")));
        out.addProperty("orderTotalPayPriceWithoutPostage", new BigDecimal(str(o, "payPrice")));
        out.addProperty("discountPrice", new BigDecimal(str(o, "discount")));
        out.addProperty("orderDiscountPrice", new BigDecimal(str(o, "discount")));
        out.addProperty("sumDiscountPrice", new BigDecimal(str(o, "discount")));
        out.addProperty("ordersingleDiscountPrice", 0);
        out.addProperty("orderDeductiblePrice", 0);
        out.addProperty("deduction", 0);
        out.addProperty("subOrderLogisticsFee", 0);
        out.addProperty("orderLogisticsFeeReturn", 0);
        out.addProperty("subrderItemCount", o.getAsJsonArray("items").size());
        out.add("orderReturnsSimpleList", new JsonArray());
        out.add("bundleItemVos", new JsonArray());
        out.add("orderAuditbizInfo", audit(o));
        JsonArray items = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("items")) items.add(item(o, e.getAsJsonObject(), detail));
        out.add("orderItems", items);
        return out;
    }

    private static JsonObject audit(JsonObject o) {
        JsonObject out = o.getAsJsonObject("customer").deepCopy();
        for (String f : new String[]{"consigneeRealname", "consigneeTelphone", "customerType", "enterpriseName", "enterpriseTaxCode", "customerCountry",
                "customerPrivince", "customerCity", "customerArea", "consigneeAdress", "broadbandAccount", "sex"}) {
            if (!out.has(f) || out.get(f).isJsonNull()) out.addProperty(f, "");
        }
        out.addProperty("orderId", str(o, "orderId"));
        out.addProperty("subOrderId", str(o, "subOrderId"));
        out.addProperty("orderAuditbizId", "A" + str(o, "subOrderId"));
        out.addProperty("auditbizStatus", str(o, "status"));
        out.addProperty("auditbizinfoStatus", str(o, "status"));
        out.addProperty("employeeId", str(o, "employeeId"));
        out.addProperty("employeeName", str(o, "employeeName"));
        out.addProperty("employeeDeptCode", str(o, "employeeDeptCode"));
        out.addProperty("employeeDeptName", str(o, "employeeDeptName"));
        out.addProperty("shopId", str(o, "deptCode"));
        out.addProperty("storeId", str(o, "deptCode"));
        out.addProperty("storeName", str(o, "deptName"));
        out.addProperty("provinceInfo", "44");
        out.addProperty("logisticsType", "");
        out.addProperty("logisticsName", "");
        out.addProperty("orderDeleveryCat", "10");
        out.addProperty("identityCard", "");
        out.addProperty("agencyFee", 0);
        out.addProperty("deliveryAmount", 0);
        out.addProperty("logisticsFee", 0);
        out.add("orderAuditbizItemList", new JsonArray());
        return out;
    }

    private static JsonObject item(JsonObject o, JsonObject it, boolean detail) {
        JsonObject out = new JsonObject();
        for (String f : new String[]{"orderItemId", "bundleId", "shopGoodsName", "bundleImageSrc", "skuId", "skuUniqueId", "skuName", "spuId",
                "spuUniqueId", "spuName", "brandChName", "brandId", "classAllLevelName", "classAllLevelId", "serialNo", "activeInfo"}) {
            out.addProperty(f, str(it, f));
        }
        BigDecimal price = decimal(it.get("skuPrice"));
        BigDecimal subtotal = decimal(it.get("subtotal"));
        BigDecimal discount = decimal(it.get("discount"));
        out.addProperty("orderId", str(o, "orderId"));
        out.addProperty("subOrderId", str(o, "subOrderId"));
        out.addProperty("managerStyle", str(it, "managerStyle"));
        out.addProperty("number", it.get("number").getAsInt());
        out.addProperty("skuPrice", price);
        out.addProperty("originalPrice", price);
        out.addProperty("discountAmount", discount);
        out.addProperty("skuModeDesc", str(it, "skuAttr"));
        out.addProperty("skuModePrarms", str(it, "bundleImageSrc"));
        out.addProperty("skuStoreBarcode", str(it, "skuId"));
        out.addProperty("codification", str(it, "skuId"));
        out.addProperty("shopId", str(o, "deptCode"));
        out.addProperty("shopName", str(o, "deptName"));
        out.addProperty("storeId", str(o, "deptCode"));
        out.addProperty("orderChannel", o.get("orderChannel").getAsInt());
        out.addProperty("createTime", str(o, "createTime"));
        out.addProperty("provinceInfo", "44");
        out.addProperty("saleType", "01".equals(str(o, "orderType")) ? "BTOC" : "BTOB");
        out.addProperty("spuSaleCat", "04");
        out.addProperty("stockType", "");
        out.addProperty("taxClassName", "");
        out.addProperty("ifAllowExchange", true);
        out.addProperty("ifAllowRefund", true);
        out.addProperty("ifAllowReturn", true);
        out.addProperty("ifServiceList", false);
        out.addProperty("nonReturnable", false);
        if (detail) {
            out.addProperty("subtotal", subtotal.toPlainString());
            out.addProperty("originalTotalPrice", subtotal.toPlainString());
            out.addProperty("deduction", discount.toPlainString());
            out.addProperty("totalAmountAfterDeduction", subtotal.subtract(discount).toPlainString());
            out.addProperty("skuPriceRemainder", 0);
            out.addProperty("taxRate", 0.13);
            out.addProperty("itemStatus", "0");
            out.addProperty("appraiseStatus", "0");
            out.addProperty("afterSaleQuantity", String.valueOf(it.get("afterSaleNumber").getAsInt()));
            out.addProperty("outSerialNo", str(it, "serialNo"));
            out.add("groupChildGoods", new JsonArray());
        } else {
            out.addProperty("subtotal", subtotal);
            out.addProperty("originalTotalPrice", subtotal);
            out.addProperty("deduction", discount);
            out.addProperty("deductionTotalAmount", discount);
            out.addProperty("incTaxRate", 0.13);
            out.addProperty("suitNumber", 0);
            out.addProperty("proportion", 0);
            out.addProperty("actualOccupancyType", "0");
            out.addProperty("wishOccupancyType", "0");
            out.addProperty("preoccupationSerialNumber", str(it, "serialNo"));
            out.addProperty("returnsSerialNo", "");
            out.addProperty("remark", "");
            out.addProperty("classId", str(it, "classAllLevelId"));
            out.addProperty("secondaryClassId", "");
            out.addProperty("secondaryClassName", "");
            out.addProperty("shopGoodsId", str(it, "bundleId"));
            out.addProperty("shopGoodsSkuId", str(it, "skuUniqueId"));
            out.addProperty("skuMarque", "");
            out.addProperty("skuStorage", "");
            out.addProperty("serviceType", "");
            out.addProperty("proUnit", "");
            out.addProperty("tblock", "");
        }
        return out;
    }

    private static JsonObject configs(Store s, BackendServer.Request r, String by) {
        String type = trim(r.get("configType"));
        String key = trim(r.get(by));
        JsonArray data = new JsonArray();
        for (JsonObject c : s.table(CONFIGS)) {
            if (!type.isEmpty() && !type.equals(str(c, "configType"))) continue;
            if ("shopId".equals(by) && !key.equals(str(c, "shopId"))) continue;
            if ("province".equals(by) && !key.isEmpty() && !str(c, "province").isEmpty() && !key.equals(str(c, "province"))) continue;
            data.add(c);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("result", "0");
        out.addProperty("resultComment", "查询成功");
        return out;
    }

    // ---- helpers ----

    /** Puts held serials back on hand and batch quantities back in stock. */
    private static void release(Store s, JsonObject o) {
        String orderId = str(o, "orderId");
        for (JsonObject g : s.table(GOODS)) {
            if (orderId.equals(str(g, "orderId"))) {
                g.addProperty("status", ON_HAND);
                g.remove("orderId");
            }
        }
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            if (it.get("managerStyle").getAsInt() == 0) continue;
            for (JsonObject g : s.table(GOODS)) {
                if (str(it, "skuId").equals(str(g, "skuCode")) && str(o, "deptCode").equals(str(g, "deptCode"))) {
                    g.addProperty("stockNum", g.get("stockNum").getAsInt() + it.get("number").getAsInt());
                    break;
                }
            }
        }
    }

    /** The stores the user belongs to. */
    static Set<String> userDepts(Store s, JsonObject user) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonObject d : s.table(DEPTS)) if (strings(d.get("userIds")).contains(str(user, "userId"))) out.add(str(d, "deptCode"));
        return out;
    }

    private static JsonObject checkDept(Store s, JsonObject user, String dept) {
        JsonObject d = s.find(DEPTS, "deptCode", dept);
        if (d == null || !strings(d.get("userIds")).contains(str(user, "userId"))) throw new BackendServer.Fault(0, "您不属于该门店");
        return d;
    }

    static JsonObject order(Store s, String table, String id) {
        for (JsonObject o : s.table(table)) if (id.equals(str(o, "orderId")) || id.equals(str(o, "subOrderId"))) return o;
        throw new BackendServer.Fault(0, "订单不存在");
    }

    private static boolean matches(JsonObject o, String q) {
        if (str(o, "orderId").contains(q) || str(o, "subOrderId").contains(q)) return true;
        for (JsonElement e : o.getAsJsonArray("items")) if (trim(str(e.getAsJsonObject(), "serialNo")).contains(q)) return true;
        return q.equals(str(o.getAsJsonObject("customer"), "consigneeTelphone"));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, c) -> str(c, "createTime").compareTo(str(a, "createTime")));
        return out;
    }

    static String statusName(String status) {
        switch (status) {
            case "01": return "待支付";
            case "02": return "待发货";
            case "03": return "已发货";
            case "05": return "已完成";
            case "09": return "已取消";
            default: return "状态" + status;
        }
    }

    private static String payName(String type) {
        switch (type == null ? "" : type) {
            case "01": return "工行聚合码";
            case "02": return "微信支付";
            case "05": return "现金收款";
            case "06": return "银行转账";
            default: return "";
        }
    }

    static String str(JsonObject o, String f) {
        return o == null ? null : Store.str(o, f);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        } else if (e.isJsonPrimitive()) {
            String v = e.getAsString();
            if (v.startsWith("[")) return strings(new Gson().fromJson(v, JsonArray.class));
            if (!v.isEmpty()) out.add(v);
        }
        return out;
    }

    static BigDecimal decimal(JsonElement e) {
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? BigDecimal.ZERO : new BigDecimal(e.getAsString());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
