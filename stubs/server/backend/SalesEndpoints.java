// Part of the backend stand-in (see BackendServer): sales orders. It answers scan-to-order (serial check,
// price permission, coupons, submit), paying by QR code (pay types, pay request, status poll, zero-amount
// orders), the orders list, search, detail and cancel, the pick-out catalogue (product classes, goods page
// and detail, submit) and serial entry for pick-out orders (order detail, stock counts, enter serials).
// Data: seed/sales.json (goods with their SKUs, stock serials, batch stock, product classes, pay types,
// coupons, price permissions, orders). A payment never completes here: an order stays unpaid until a test
// calls SalesEndpoints.markPaid; ReturnsEndpoints handles after-sales of paid orders.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public final class SalesEndpoints {
    private SalesEndpoints() {
    }

    static final String GOODS = "salesGoods";
    static final String SERIALS = "salesSerials";
    static final String BATCH = "salesBatchStock";
    static final String CLASSES = "productClasses";
    static final String PAY_TYPES = "salesPayTypes";
    static final String COUPONS = "salesCoupons";
    static final String PRICE = "salesPricePermissions";
    static final String ORDERS = "salesOrders";

    /** Sub-order states the app knows (ConstantOrder). */
    static final String TO_PAY = "01";
    static final String PAID = "05";
    static final String AFTER_SALE = "06";
    static final String CANCELLED = "09";
    static final String ENTER_SERIALS = "12";
    static final String RETURNED = "17";

    /** Serial states in salesSerials. */
    static final String IN_STOCK = "1";
    static final String SOLD = "2";
    static final String DEFECTIVE = "3";

    static void register(BackendServer b) {
        // ---- scan to order ----
        b.on("POST", "material-api/KuCunSeach/devAppnewBacth", r -> checkSerials(b.store, r));
        b.on("GET", "authentication-api/pricePermission/getTheLastForApp", r -> {
            JsonObject last = null;
            for (JsonObject p : b.store.where(PRICE, p -> str(p, "deptCode").equals(str(r.user, "deptCode")))) {
                if (last == null || str(p, "createTime").compareTo(str(last, "createTime")) > 0) last = p;
            }
            if (last == null) throw new BackendServer.Fault(0, "未配置价格权限");
            return last.get("alterPrice").getAsInt();
        });
        b.on("POST", "pcshop-api/offlineGoods/getCashierInfoByMap", r -> {
            Map<String, JsonArray> out = new LinkedHashMap<>();
            for (String goodsId : strings(r.body.get("ids"))) {
                if (b.store.find(GOODS, "id", goodsId) == null) continue;
                JsonArray coupons = new JsonArray();
                for (JsonObject c : b.store.table(COUPONS)) {
                    if (c.get("valid").getAsInt() != 1 || !str(c, "deptCode").equals(str(r.user, "deptCode"))) continue;
                    if (!strings(c.get("goodsIds")).contains(goodsId)) continue;
                    JsonObject coupon = c.deepCopy();
                    coupon.remove("goodsIds");
                    coupons.add(coupon);
                }
                out.put(goodsId, coupons);
            }
            return out;
        });
        b.on("POST", "order-api/orderApp/submitOrderForApp", r -> orderBean(submit(b.store, r, "scan")));

        // ---- pay ----
        b.on("GET", "order-api/orderApp/getPayTypeForApp/{deptCode}", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : b.store.where(PAY_TYPES, p -> str(p, "deptCode").equals(r.get("deptCode")))) {
                JsonObject way = new JsonObject();
                way.addProperty("paymentReceiveId", str(p, "paymentReceiveId"));
                way.addProperty("name", str(p, "name"));
                way.addProperty("type", str(p, "type"));
                out.add(way);
            }
            return out;
        });
        b.on("POST", "order-api/orderApp/orderPaySubmitForApp", r -> paySubmit(b.store, r));
        b.on("GET", "order-api/orderApp/getOrderStatusById/{orderId}", r -> {
            JsonObject o = order(b.store, r.require("orderId"));
            JsonObject vo = new JsonObject();
            vo.addProperty("subOrderId", str(o, "subOrderId"));
            vo.addProperty("subOrderStatus", str(o, "status"));
            vo.addProperty("subOrderStatusName", statusName(str(o, "status")));
            JsonObject out = new JsonObject();
            out.addProperty("orderId", str(o, "orderId"));
            JsonArray vos = new JsonArray();
            vos.add(vo);
            out.add("subOrderStatusInfoVos", vos);
            return out;
        });
        b.on("POST", "order-api/orderApp/updateZeroOrderForApp", r -> {
            JsonObject o = order(b.store, r.require("orderId"));
            if (!TO_PAY.equals(str(o, "status"))) throw new BackendServer.Fault(402, "订单当前状态不可确认收款");
            if (money(o, "payPrice").signum() != 0) throw new BackendServer.Fault(402, "订单实付金额不为零，请扫码收款");
            setPaid(o, "00", "零元订单");
            return str(o, "orderId");
        });

        // ---- orders list, detail, cancel ----
        b.on("POST", "order-api/orderApp/getOrderSubListPageForApp", r -> {
            String employeeId = r.get("employeeId") == null || r.get("employeeId").isEmpty() ? str(r.user, "userId") : r.get("employeeId");
            List<String> states = strings(r.body.get("orderSubStatusArr"));
            String search = r.get("serialNoOrOrderId") == null ? "" : r.get("serialNoOrOrderId").trim();
            String channel = r.get("orderChannel");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : newestFirst(b.store.table(ORDERS))) {
                if (!str(o, "employeeId").equals(employeeId)) continue;
                if (!states.isEmpty() && !states.contains(str(o, "status"))) continue;
                if (channel != null && !channel.isEmpty() && !channel.equals(str(o, "orderChannel"))) continue;
                if (!search.isEmpty() && !matchesSearch(o, search)) continue;
                rows.add(listRow(o));
            }
            JsonObject out = new JsonObject();
            out.add("data", Store.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 10)));
            out.addProperty("result", "0");
            out.addProperty("resultComment", "查询成功");
            out.addProperty("serialId", "");
            return out;
        });
        b.on("POST", "order-api/orderApp/orderDetailQueryForApp", r -> detailBean(b.store, order(b.store, r.require("orderId")), true));
        b.on("POST", "order-api/orderApp/orderCancelSubmit", r -> {
            JsonObject o = order(b.store, r.require("orderId"));
            String status = str(o, "status");
            if (!TO_PAY.equals(status) && !ENTER_SERIALS.equals(status)) {
                throw new BackendServer.Fault(402, "订单" + statusName(status) + "，不能取消");
            }
            releaseStock(b.store, o);
            o.addProperty("status", CANCELLED);
            o.addProperty("closeTime", now());
            o.addProperty("cancelReason", r.get("cancelReason") == null ? "" : r.get("cancelReason"));
            JsonObject out = new JsonObject();
            out.addProperty("orderId", str(o, "orderId"));
            out.addProperty("result", "0");
            out.addProperty("resultComment", "订单已取消");
            out.addProperty("serialId", str(o, "serialId"));
            out.addProperty("subOrderId", str(o, "subOrderId"));
            return out;
        });

        // ---- pick-out catalogue and order ----
        b.on("GET", "product-api/proProductClass/all", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : b.store.table(CLASSES)) out.add(c);
            return out;
        });
        b.on("POST", "pcshop-api/offlineGoods/queryAppPage", r -> {
            String category = r.get("category") == null ? "" : r.get("category").trim();
            String name = r.get("goodsName") == null ? "" : r.get("goodsName").trim();
            String inventoryManage = r.get("inventoryManage");
            String saleType = r.get("saleType");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : b.store.table(GOODS)) {
                if (g.get("state").getAsInt() != 1 || !str(g, "deptCode").equals(str(r.user, "deptCode"))) continue;
                if (!category.isEmpty() && !inCategory(b.store, g, category)) continue;
                if (!name.isEmpty() && !str(g, "goodsName").contains(name) && !str(g, "spuName").contains(name)) continue;
                if (inventoryManage != null && !inventoryManage.isEmpty() && !inventoryManage.equals(str(g, "inventoryManage"))) continue;
                if (saleType != null && !saleType.isEmpty() && !saleType.equals(str(g, "saleType"))) continue;
                JsonObject p = product(b.store, g, r.user);
                p.add("saleGoodsList", p.remove("skuList"));
                p.addProperty("countSelect", 0);
                rows.add(p);
            }
            return Store.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        });
        b.on("GET", "pcshop-api/offlineGoods/selectByIdForApp/{id}", r -> {
            JsonObject g = b.store.find(GOODS, "id", r.require("id"));
            if (g == null || g.get("state").getAsInt() != 1) throw new BackendServer.Fault(0, "商品不存在或已下架");
            return product(b.store, g, r.user);
        });
        b.on("POST", "order-api/orderApp/submitChooseOrderForApp", r -> orderBean(submit(b.store, r, "choose")));
        b.on("POST", "order-api/orderApp/orderDetailQuerry", r -> detailBean(b.store, order(b.store, r.require("orderId")), false));
        b.on("POST", "material-api/changOrRef/findSuiXiaoKuCun", r -> {
            JsonArray out = new JsonArray();
            Set<String> codes = new LinkedHashSet<>();
            for (String c : r.require("skuCode").split(",")) if (!c.trim().isEmpty()) codes.add(c.trim());
            for (String code : codes) {
                JsonObject[] gs = sku(b.store, code);
                if (gs == null) continue;
                JsonObject row = new JsonObject();
                row.addProperty("skuCode", code);
                row.addProperty("Num", String.valueOf(available(b.store, gs[0], code, r.user)));
                row.addProperty("allNum", String.valueOf(held(b.store, gs[0], code, r.user)));
                out.add(row);
            }
            return out;
        });
        b.on("POST", "order-api/orderApp/enterSerialForApp", r -> enterSerials(b.store, r));
    }

    /** Test hook: the payment of the order went through (the stand-in has no payment provider). */
    public static void markPaid(Store s, String orderId) {
        JsonObject o = findOrder(s, orderId);
        if (o == null) throw new IllegalArgumentException("no such order: " + orderId);
        if (!TO_PAY.equals(str(o, "status"))) throw new IllegalStateException("order " + orderId + " is not awaiting payment");
        JsonArray requests = o.getAsJsonArray("payRequests");
        JsonObject last = requests.size() == 0 ? null : requests.get(requests.size() - 1).getAsJsonObject();
        setPaid(o, last == null ? "" : str(last, "type"), last == null ? "" : str(last, "paymentReceiveName"));
    }

    private static void setPaid(JsonObject o, String channel, String channelName) {
        o.addProperty("status", PAID);
        o.addProperty("payTime", now());
        o.addProperty("payChannel", channel);
        o.addProperty("payChannelName", channelName);
    }

    // ---------------------------------------------------------------- serials and stock

    /** Answers each scanned serial held in the user's own stock, with why it can or cannot be sold. */
    private static JsonArray checkSerials(Store s, BackendServer.Request r) {
        JsonElement arr = r.body.get("arr");
        if (arr == null || !arr.isJsonArray()) throw new BackendServer.Fault(0, "缺少参数: arr");
        boolean checkPrice = "1".equals(r.get("isPrice"));
        JsonArray out = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement e : arr.getAsJsonArray()) {
            String sn = e.isJsonObject() ? str(e.getAsJsonObject(), "id") : e.getAsString();
            if (sn.isEmpty() || !seen.add(sn)) continue;
            JsonObject serial = s.find(SERIALS, "devsno", sn);
            if (serial == null || !IN_STOCK.equals(str(serial, "status")) || !str(serial, "holderId").equals(str(r.user, "userId"))) continue;
            JsonObject[] gs = sku(s, str(serial, "skuCode"));
            if (gs == null) continue;
            out.add(goodsInfo(serial, gs[0], gs[1], checkPrice));
        }
        return out;
    }

    private static JsonObject goodsInfo(JsonObject serial, JsonObject g, JsonObject k, boolean checkPrice) {
        int reason = 0;
        if (g.get("state").getAsInt() == 4) reason = 4;
        else if (g.get("state").getAsInt() != 1) reason = 1;
        else if (!serial.get("tietong").getAsBoolean()) reason = 2;
        else if (checkPrice && (k.get("advicePrice") == null || k.get("advicePrice").isJsonNull())) reason = 3;
        String price = k.get("advicePrice") == null || k.get("advicePrice").isJsonNull() ? "null" : money(k, "advicePrice").toPlainString();
        long days = daysSince(str(serial, "inTime"));
        JsonObject o = new JsonObject();
        o.addProperty("offlineGoodsId", str(g, "id"));
        o.addProperty("batchnumber", str(serial, "batchnumber"));
        o.addProperty("brandApp", str(g, "brandName"));
        o.addProperty("classId", str(g, "categoryId"));
        o.addProperty("currentPage", 1);
        o.addProperty("devsno", str(serial, "devsno"));
        o.addProperty("goodsTypeApp", str(g, "category"));
        o.addProperty("id", str(serial, "devsno"));
        o.addProperty("invTypeApp", str(g, "inventoryManage"));
        o.addProperty("invTypeAppName", manageName(str(g, "inventoryManage")));
        o.addProperty("invtypes", str(g, "inventoryManage"));
        o.addProperty("invtypesString", manageName(str(g, "inventoryManage")));
        o.addProperty("opertime", str(serial, "inTime"));
        o.addProperty("orderid", "");
        o.addProperty("pageSize", 1);
        o.addProperty("purchaseprice", str(serial, "purchasePrice"));
        o.addProperty("residencetime", String.valueOf(days));
        o.addProperty("rukuid", str(serial, "rukuId"));
        o.addProperty("sku", str(k, "skuCode"));
        o.addProperty("skuApp", str(k, "skuCode"));
        o.addProperty("skuID", str(k, "skuId"));
        o.addProperty("skuNameApp", str(k, "skuName"));
        o.addProperty("spuApp", str(k, "spuCode"));
        o.addProperty("costprice", str(serial, "purchasePrice"));
        o.addProperty("spuClass", str(g, "category"));
        o.addProperty("spuID", str(k, "spuId"));
        o.addProperty("spuNameApp", str(k, "spuName"));
        o.addProperty("starttime", str(serial, "inTime"));
        o.addProperty("status", "在库");
        o.addProperty("venderApp", str(g, "brandName"));
        o.addProperty("storageage", String.valueOf(days));
        o.addProperty("storeId", str(serial, "storeId"));
        o.addProperty("supplier", str(serial, "supplier"));
        o.addProperty("xsJyprice", price);
        o.add("proPriceMin", k.get("proPriceMin"));
        o.add("proPriceMax", k.get("proPriceMax"));
        o.addProperty("advicePrice", "null".equals(price) ? BigDecimal.ZERO : new BigDecimal(price));
        o.addProperty("num", 1);
        o.addProperty("reaonType", reason);
        o.add("activeInfo", null);
        return o;
    }

    /** How many of a SKU the user can sell now: serials in stock, or the batch quantity. */
    static int available(Store s, JsonObject g, String skuCode, JsonObject user) {
        if ("1".equals(str(g, "inventoryManage"))) {
            JsonObject batch = batchRow(s, skuCode, user);
            return batch == null ? 0 : batch.get("num").getAsInt();
        }
        return s.where(SERIALS, x -> skuCode.equals(str(x, "skuCode")) && IN_STOCK.equals(str(x, "status"))
                && x.get("tietong").getAsBoolean() && str(user, "userId").equals(str(x, "holderId"))).size();
    }

    /** How many of a SKU the user was given in all (sold ones included). */
    private static int held(Store s, JsonObject g, String skuCode, JsonObject user) {
        if ("1".equals(str(g, "inventoryManage"))) {
            JsonObject batch = batchRow(s, skuCode, user);
            return batch == null ? 0 : batch.get("allNum").getAsInt();
        }
        return s.where(SERIALS, x -> skuCode.equals(str(x, "skuCode")) && str(user, "userId").equals(str(x, "holderId"))).size();
    }

    private static JsonObject batchRow(Store s, String skuCode, JsonObject user) {
        for (JsonObject x : s.table(BATCH)) {
            if (skuCode.equals(str(x, "skuCode")) && str(user, "userId").equals(str(x, "holderId"))) return x;
        }
        return null;
    }

    /** Takes the serials of an order line out of the user's stock; refuses any that cannot be sold. */
    static List<JsonObject> takeSerials(Store s, JsonObject user, JsonObject item, List<String> sns, String orderId) {
        if (sns.size() != item.get("number").getAsInt()) {
            throw new BackendServer.Fault(0, str(item, "skuName") + " 需录入" + item.get("number").getAsInt() + "个串码，实录" + sns.size() + "个");
        }
        List<JsonObject> out = new ArrayList<>();
        for (String sn : sns) {
            JsonObject x = s.find(SERIALS, "devsno", sn);
            if (x == null || !str(user, "userId").equals(str(x, "holderId"))) throw new BackendServer.Fault(0, "串码" + sn + "不在个人库存");
            if (!IN_STOCK.equals(str(x, "status")) || !x.get("tietong").getAsBoolean()) throw new BackendServer.Fault(0, "串码" + sn + "不可销售");
            if (!str(x, "skuCode").equals(str(item, "skuId"))) throw new BackendServer.Fault(0, "串码" + sn + "与商品规格不匹配");
            if (out.contains(x)) throw new BackendServer.Fault(0, "串码" + sn + "重复");
            out.add(x);
        }
        for (JsonObject x : out) {
            x.addProperty("status", SOLD);
            x.addProperty("orderId", orderId);
        }
        return out;
    }

    private static void takeBatch(Store s, JsonObject user, JsonObject item) {
        JsonObject batch = batchRow(s, str(item, "skuId"), user);
        int n = item.get("number").getAsInt();
        if (batch == null || batch.get("num").getAsInt() < n) throw new BackendServer.Fault(0, str(item, "skuName") + " 库存不足");
        batch.addProperty("num", batch.get("num").getAsInt() - n);
        item.addProperty("batchTaken", true);
    }

    /** Puts back what a cancelled order took out of stock. */
    private static void releaseStock(Store s, JsonObject o) {
        for (JsonObject x : s.where(SERIALS, x -> str(o, "orderId").equals(str(x, "orderId")) && SOLD.equals(str(x, "status")))) {
            x.addProperty("status", IN_STOCK);
            x.addProperty("orderId", "");
        }
        JsonObject user = s.find("users", "userId", str(o, "employeeId"));
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("batchTaken") && item.get("batchTaken").getAsBoolean() && user != null) {
                JsonObject batch = batchRow(s, str(item, "skuId"), user);
                if (batch != null) batch.addProperty("num", batch.get("num").getAsInt() + item.get("number").getAsInt());
                item.addProperty("batchTaken", false);
            }
        }
    }

    // ---------------------------------------------------------------- submitting orders

    private static JsonObject submit(Store s, BackendServer.Request r, String kind) {
        JsonArray subs = r.body.getAsJsonArray("orderSubInfos");
        if (subs == null || subs.size() == 0) throw new BackendServer.Fault(0, "缺少子订单");
        JsonObject sub = subs.get(0).getAsJsonObject();
        JsonElement audit = sub.get("orderAuditbizInfo");
        if (audit == null || !audit.isJsonObject()) throw new BackendServer.Fault(0, "请填写客户信息");
        JsonObject customer = customer(audit.getAsJsonObject());
        if (str(customer, "consigneeRealname").isEmpty() || str(customer, "consigneeTelphone").isEmpty()) {
            throw new BackendServer.Fault(0, "请填写客户姓名和联系方式");
        }
        JsonArray reqItems = sub.getAsJsonArray("orderItems");
        if (reqItems == null || reqItems.size() == 0) throw new BackendServer.Fault(0, "请添加商品");

        JsonObject o = new JsonObject();
        s.insert(ORDERS, o);
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String orderId = "SO" + day + String.format("%06d", Long.parseLong(str(o, "id")));
        o.addProperty("orderId", orderId);
        o.addProperty("subOrderId", orderId + "01");
        o.addProperty("serialId", "SN" + day + str(o, "id"));
        o.addProperty("kind", kind);
        o.addProperty("orderChannel", "20");
        JsonObject u = r.user;
        o.addProperty("employeeId", str(u, "userId"));
        o.addProperty("employeeName", str(u, "realname"));
        o.addProperty("employeeNo", str(u, "code"));
        o.addProperty("employeeDeptCode", str(u, "deptCode"));
        o.addProperty("employeeDeptName", str(u, "deptName"));
        o.addProperty("employeeTel", str(u, "tel"));
        o.addProperty("roomStoreId", str(u, "deptCode"));
        o.addProperty("shopName", str(u, "deptName"));
        o.addProperty("paymentDeptCode", str(u, "deptCode"));
        String province = r.get("provinceInfo");
        o.addProperty("provinceInfo", province == null || province.isEmpty() ? str(u, "regionCode").split("-")[0] : province);
        o.addProperty("createTime", now());
        o.addProperty("payTime", "");
        o.addProperty("closeTime", "");
        o.addProperty("cancelReason", "");
        o.addProperty("payChannel", "");
        o.addProperty("payChannelName", "");
        String cat = sub.get("subOrderCat") == null || str(sub, "subOrderCat").isEmpty() ? "1" : str(sub, "subOrderCat");
        o.addProperty("subOrderCat", cat);
        o.add("customer", customer);
        o.add("payRequests", new JsonArray());

        JsonArray items = new JsonArray();
        BigDecimal original = BigDecimal.ZERO;
        int line = 1;
        boolean needsEntry = false;
        try {
            for (JsonElement e : reqItems) {
                JsonObject req = e.getAsJsonObject();
                JsonObject item = orderItem(s, req, orderId, line++);
                items.add(item);
                original = original.add(money(item, "subtotal"));
                String style = str(item, "managerStyle");
                if ("scan".equals(kind)) {
                    if ("0".equals(style)) {
                        List<String> sns = splitSerials(str(req, "serialNo"));
                        takeSerials(s, u, item, sns, orderId);
                        item.addProperty("serialNo", String.join(",", sns));
                    } else if ("1".equals(style)) {
                        takeBatch(s, u, item);
                    }
                } else if ("0".equals(style) || "1".equals(style)) {
                    needsEntry = true;
                }
            }
        } catch (BackendServer.Fault f) {
            o.add("items", items);
            releaseStock(s, o);
            s.table(ORDERS).remove(o);
            throw f;
        }
        BigDecimal pay = decimal(r.body.get("orderTotalPayPrice"));
        if (pay == null) pay = original;
        if (pay.signum() < 0 || pay.compareTo(original) > 0) {
            o.add("items", items);
            releaseStock(s, o);
            s.table(ORDERS).remove(o);
            throw new BackendServer.Fault(0, "订单金额有误");
        }
        o.add("items", items);
        o.addProperty("originalPrice", original);
        o.addProperty("payPrice", pay);
        o.addProperty("activePrice", original.subtract(pay));
        o.addProperty("status", needsEntry ? ENTER_SERIALS : TO_PAY);
        return o;
    }

    /** One stored order line, described from the catalogue; only quantity, price, serials and coupon come from the app. */
    private static JsonObject orderItem(Store s, JsonObject req, String orderId, int line) {
        JsonObject[] gs = null;
        for (JsonObject g : s.table(GOODS)) {
            if (!g.has("skus")) continue;
            for (JsonElement e : g.getAsJsonArray("skus")) {
                JsonObject k = e.getAsJsonObject();
                if (str(k, "skuId").equals(str(req, "skuUniqueId")) || (str(req, "skuUniqueId").isEmpty() && str(k, "skuCode").equals(str(req, "skuId")))) {
                    gs = new JsonObject[] {g, k};
                }
            }
        }
        if (gs == null) throw new BackendServer.Fault(0, "商品不存在: " + str(req, "shopGoodsName"));
        JsonObject g = gs[0];
        JsonObject k = gs[1];
        JsonObject owner = g;
        JsonObject group = s.find(GOODS, "id", str(req, "bundleId"));
        if (group != null && group != g) {
            for (JsonObject member : skus(s, group)) {
                if (str(member, "skuCode").equals(str(k, "skuCode"))) owner = group;
            }
            if (owner != group) throw new BackendServer.Fault(0, str(k, "skuName") + " 不属于 " + str(group, "goodsName"));
        }
        if (owner.get("state").getAsInt() != 1) throw new BackendServer.Fault(0, str(k, "skuName") + " 未上架");
        int number = req.get("number") == null ? 0 : req.get("number").getAsInt();
        if (number <= 0) throw new BackendServer.Fault(0, str(k, "skuName") + " 数量有误");
        BigDecimal price = decimal(req.get("skuPrice"));
        if (price == null || price.signum() < 0) throw new BackendServer.Fault(0, str(k, "skuName") + " 价格有误");
        price = price.setScale(2, RoundingMode.HALF_UP);
        boolean bundle = owner.get("saleType").getAsInt() == 2;
        JsonObject item = new JsonObject();
        item.addProperty("orderItemId", orderId + String.format("%03d", line));
        item.addProperty("skuId", str(k, "skuCode"));
        item.addProperty("skuUniqueId", str(k, "skuId"));
        item.addProperty("spuId", str(k, "spuCode"));
        item.addProperty("spuUniqueId", str(k, "spuId"));
        item.addProperty("skuName", str(k, "skuName"));
        item.addProperty("spuName", str(k, "spuName"));
        item.addProperty("shopGoodsName", str(k, "skuName"));
        item.addProperty("brandId", str(g, "brandId"));
        item.addProperty("brandChName", str(g, "brandName"));
        item.addProperty("classAllLevelName", str(g, "category"));
        item.addProperty("classAllLevelId", str(g, "categoryId"));
        item.addProperty("bundleId", str(owner, "id"));
        item.addProperty("bundleName", bundle ? str(owner, "goodsName") : "");
        item.addProperty("bundleImageSrc", bundle ? str(owner, "image") : "");
        item.addProperty("saleType", bundle ? "02" : "01");
        item.addProperty("managerStyle", str(g, "inventoryManage"));
        item.addProperty("number", number);
        item.addProperty("proportion", bundle && req.get("proportion") != null ? req.get("proportion").getAsInt() : 1);
        item.addProperty("suitNumber", bundle && req.get("suitNumber") != null ? req.get("suitNumber").getAsInt() : 0);
        item.addProperty("skuPrice", price);
        item.addProperty("subtotal", price.multiply(BigDecimal.valueOf(number)));
        item.addProperty("serialNo", "");
        String active = str(req, "activeInfo");
        item.addProperty("activeInfo", active.isEmpty() || "[]".equals(active) ? "" : active);
        item.addProperty("skuModeDesc", str(k, "skuAttr"));
        item.addProperty("skuModePrarms", str(k, "image"));
        item.addProperty("timeLimitReturn", g.get("salesReturnTime").getAsInt());
        item.addProperty("timeLimitReplacement", g.get("salesChangeTime").getAsInt());
        item.addProperty("returned", 0);
        item.addProperty("batchTaken", false);
        return item;
    }

    private static String enterSerials(Store s, BackendServer.Request r) {
        JsonObject o = order(s, r.require("orderId"));
        if (!ENTER_SERIALS.equals(str(o, "status"))) throw new BackendServer.Fault(402, "订单" + statusName(str(o, "status")) + "，不能录入串码");
        Map<String, String> entered = new LinkedHashMap<>();
        JsonArray subs = r.body.getAsJsonArray("orderSubInfos");
        if (subs != null) {
            for (JsonElement sub : subs) {
                JsonArray its = sub.getAsJsonObject().getAsJsonArray("orderItems");
                if (its == null) continue;
                for (JsonElement e : its) entered.put(str(e.getAsJsonObject(), "orderItemId"), str(e.getAsJsonObject(), "serialNo"));
            }
        }
        List<JsonObject> needed = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("items")) {
            String style = str(e.getAsJsonObject(), "managerStyle");
            if ("0".equals(style) || "1".equals(style)) needed.add(e.getAsJsonObject());
        }
        for (JsonObject item : needed) {
            if (!entered.containsKey(str(item, "orderItemId"))) throw new BackendServer.Fault(0, "请录入 " + str(item, "skuName") + " 的串码");
        }
        for (String id : entered.keySet()) {
            boolean known = false;
            for (JsonObject item : needed) known |= str(item, "orderItemId").equals(id);
            if (!known) throw new BackendServer.Fault(0, "订单行不存在或无需录入: " + id);
        }
        try {
            for (JsonObject item : needed) {
                if ("0".equals(str(item, "managerStyle"))) {
                    List<String> sns = splitSerials(entered.get(str(item, "orderItemId")));
                    takeSerials(s, r.user, item, sns, str(o, "orderId"));
                    item.addProperty("serialNo", String.join(",", sns));
                } else {
                    takeBatch(s, r.user, item);
                }
            }
        } catch (BackendServer.Fault f) {
            releaseStock(s, o);
            for (JsonObject item : needed) item.addProperty("serialNo", "");
            throw f;
        }
        o.addProperty("status", TO_PAY);
        return "串码录入成功";
    }

    private static String paySubmit(Store s, BackendServer.Request r) throws Exception {
        JsonObject o = order(s, r.require("orderId"));
        if (!TO_PAY.equals(str(o, "status"))) throw new BackendServer.Fault(402, "订单" + statusName(str(o, "status")) + "，不能收款");
        JsonElement channels = JsonParser.parseString(r.require("payChannelDescription"));
        if (!channels.isJsonArray() || channels.getAsJsonArray().size() == 0) throw new BackendServer.Fault(0, "请选择收款方式");
        JsonObject ch = channels.getAsJsonArray().get(0).getAsJsonObject();
        JsonObject type = null;
        for (JsonObject p : s.table(PAY_TYPES)) {
            if (str(p, "paymentReceiveId").equals(str(ch, "paymentReceiveId")) && str(p, "deptCode").equals(str(o, "paymentDeptCode"))) type = p;
        }
        if (type == null) throw new BackendServer.Fault(0, "收款方式不可用");
        BigDecimal amount = decimal(ch.get("amount"));
        if (amount == null || amount.compareTo(money(o, "payPrice")) != 0) throw new BackendServer.Fault(0, "收款金额与订单实付金额不符");
        JsonObject req = new JsonObject();
        req.addProperty("paymentReceiveId", str(type, "paymentReceiveId"));
        req.addProperty("paymentReceiveName", str(type, "name"));
        req.addProperty("type", str(type, "type"));
        req.addProperty("amount", amount);
        req.addProperty("time", now());
        o.getAsJsonArray("payRequests").add(req);
        // No payment provider stands behind this server, so the picture only shows the request
        // it holds; it is not a scannable code and nothing gets paid through it.
        BufferedImage img = new BufferedImage(360, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 360, 200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
        g.drawString(str(type, "name"), 20, 40);
        g.drawString("订单 " + str(o, "orderId"), 20, 90);
        g.drawString("金额 ¥" + amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), 20, 140);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ---------------------------------------------------------------- the app's shapes

    /** The submit answer (OrderBean with OrderSubItem / OrderItem2 sub-orders). */
    private static JsonObject orderBean(JsonObject o) {
        return orderData(o, true);
    }

    /** OrderDetailNewBean; split puts bundle lines under bundleItemVos as the detail screen shows them. */
    static JsonObject detailBean(Store s, JsonObject o, boolean split) {
        JsonObject data = orderData(o, split);
        JsonArray returns = new JsonArray();
        for (JsonObject a : s.where(ReturnsEndpoints.AFTER_SALES, a -> str(a, "orderId").equals(str(o, "orderId")))) {
            JsonObject x = new JsonObject();
            x.addProperty("orderId", str(a, "orderId"));
            x.addProperty("subOrderId", str(a, "subOrderId"));
            x.addProperty("afterSaleNo", str(a, "afterSaleNo"));
            x.addProperty("returnsNo", str(a, "returnsNo"));
            returns.add(x);
        }
        data.getAsJsonArray("orderSubInfos").get(0).getAsJsonObject().add("orderReturnsSimpleList", returns);
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("orderId", str(o, "orderId"));
        out.addProperty("result", "0");
        out.addProperty("resultComment", "查询成功");
        out.addProperty("serialId", str(o, "serialId"));
        out.addProperty("subOrderId", str(o, "subOrderId"));
        return out;
    }

    private static JsonObject orderData(JsonObject o, boolean split) {
        JsonObject d = new JsonObject();
        for (String f : new String[] {"actitityId", "addressId", "approvedCode", "cmccId", "customerId", "customerLoginAccount",
                "customerNote", "customerType", "cutoffStatus", "cutoffTime", "deliveryTime", "escrowTradeNo", "expireTime",
                "hallShopId", "invoiceId", "invoicesNumber", "isUnpackingInspection", "mallId", "mallName", "orderCat",
                "orderChannelCatName", "orderInvoice", "orderListSubmitInfo", "orderNote", "orderOthStatus", "orderStatusNote",
                "orderTotalPriceNote", "payDesc", "paySerial", "payVoucher", "paymentType", "reservationCat", "servicePhone"}) {
            d.addProperty(f, "");
        }
        JsonObject c = o.getAsJsonObject("customer");
        d.addProperty("activeInfo", "");
        d.addProperty("appraiseStatus", "0");
        d.addProperty("closeTime", str(o, "closeTime"));
        d.addProperty("createTime", str(o, "createTime"));
        d.addProperty("customerName", str(c, "consigneeRealname"));
        d.addProperty("deduction", 0);
        d.addProperty("discountPrice", money(o, "activePrice"));
        d.addProperty("employeeId", str(o, "employeeId"));
        d.addProperty("employeeName", str(o, "employeeName"));
        d.addProperty("isApproved", 0);
        d.addProperty("isInvoices", "0");
        d.addProperty("needApproved", 0);
        d.addProperty("orderAddress", address(c));
        d.addProperty("orderChannel", o.get("orderChannel").getAsInt());
        d.addProperty("orderChannelCat", 0);
        d.addProperty("orderChannelName", "随销");
        d.addProperty("orderDeleveryCat", str(o, "subOrderCat"));
        d.addProperty("orderId", str(o, "orderId"));
        d.addProperty("orderItemCount", count(o));
        d.addProperty("orderLogisticsFee", 0);
        d.addProperty("orderOriginalPrice", money(o, "originalPrice"));
        d.addProperty("orderStatus", str(o, "status"));
        d.addProperty("orderTotalPayPrice", money(o, "payPrice"));
        d.addProperty("orderTotalPrice", money(o, "originalPrice"));
        d.addProperty("orderType", str(o, "kind"));
        d.addProperty("payChannel", str(o, "payChannelName"));
        d.addProperty("payChannelDescription", str(o, "payChannel"));
        d.addProperty("payTime", str(o, "payTime"));
        d.addProperty("paymentDeptCode", str(o, "paymentDeptCode"));
        d.addProperty("provinceInfo", str(o, "provinceInfo"));
        d.addProperty("serialId", str(o, "serialId"));
        d.addProperty("subOrderCount", 1);
        d.addProperty("subOrderId", str(o, "subOrderId"));
        d.addProperty("activePrice", money(o, "activePrice"));
        JsonArray subs = new JsonArray();
        subs.add(subOrder(o, split));
        d.add("orderSubInfos", subs);
        return d;
    }

    private static JsonObject subOrder(JsonObject o, boolean split) {
        JsonObject sub = new JsonObject();
        for (String f : new String[] {"actEmployeeDeptCode", "actEmployeeDeptName", "actitityId", "addressId", "automatedDelivery",
                "cmccBossChannelId", "cmccBossJobId", "codeShopId", "codeShopName", "confirmTime", "crmOrderId", "cutoffStatus",
                "deliveryTime", "handleNote", "invoiceId", "invoicesNumber", "orderChannelCatName", "orderInvoice", "shopCityId",
                "shopId", "signatureTime", "storeId", "subCustomerId", "subCustomerNote", "subOrderFlowCat", "subOrderPreStatus",
                "subOrderStatusNote", "subReservationCat", "expressStatus"}) {
            sub.addProperty(f, "");
        }
        JsonObject c = o.getAsJsonObject("customer");
        sub.addProperty("actEmployeeId", str(o, "employeeId"));
        sub.addProperty("actEmployeeName", str(o, "employeeName"));
        sub.addProperty("actEmployeeNo", str(o, "employeeNo"));
        sub.addProperty("cancelReason", str(o, "cancelReason"));
        sub.addProperty("closeTime", str(o, "closeTime"));
        sub.addProperty("consigneeAdress", str(c, "consigneeAdress"));
        sub.addProperty("createTime", str(o, "createTime"));
        sub.addProperty("deduction", 0);
        sub.addProperty("discountPrice", 0);
        for (String f : new String[] {"employeeDeptCode", "employeeDeptName", "employeeId", "employeeName", "employeeNo",
                "employeeTel", "orderId", "provinceInfo", "roomStoreId", "shopName", "subOrderId", "paymentDeptCode"}) {
            sub.addProperty(f, str(o, f));
        }
        sub.addProperty("isInvoices", "0");
        sub.add("orderAuditbizInfo", audit(o));
        sub.addProperty("orderChannel", o.get("orderChannel").getAsInt());
        sub.addProperty("orderChannelCat", 0);
        sub.addProperty("orderChannelName", "随销");
        sub.addProperty("orderDeleveryCat", str(o, "subOrderCat"));
        sub.addProperty("orderTotalPayPrice", money(o, "payPrice"));
        sub.addProperty("payeeDeptCode", str(o, "employeeDeptCode"));
        sub.addProperty("payeeDeptName", str(o, "employeeDeptName"));
        sub.addProperty("payeeId", str(o, "employeeId"));
        sub.addProperty("payeeName", str(o, "employeeName"));
        sub.addProperty("payeeNo", str(o, "employeeNo"));
        sub.addProperty("subIsUnpackingInspection", false);
        sub.addProperty("subOrderCat", str(o, "subOrderCat"));
        sub.addProperty("subOrderCatVo", "1".equals(str(o, "subOrderCat")) ? "自营商品" : "服务");
        sub.addProperty("subOrderDeleveryCat", str(o, "subOrderCat"));
        sub.addProperty("subOrderItemCount", count(o));
        sub.addProperty("subrderItemCount", count(o));
        sub.addProperty("subOrderLogisticsFee", 0);
        sub.addProperty("subOrderOriginalPrice", money(o, "originalPrice"));
        sub.addProperty("subOrderStatus", str(o, "status"));
        sub.addProperty("subOrderStatusName", statusName(str(o, "status")));
        sub.addProperty("subOrderTotalPrice", money(o, "originalPrice"));
        sub.addProperty("subOrderType", str(o, "kind"));
        sub.addProperty("activePrice", money(o, "activePrice"));
        JsonArray items = new JsonArray();
        Map<String, JsonObject> bundles = new LinkedHashMap<>();
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject shown = item(o, it);
            if (split && "02".equals(str(it, "saleType"))) {
                JsonObject bundle = bundles.get(str(it, "bundleId"));
                if (bundle == null) {
                    bundle = new JsonObject();
                    bundle.addProperty("bundleId", str(it, "bundleId"));
                    bundle.addProperty("bundleName", str(it, "bundleName"));
                    bundle.addProperty("imageSrc", str(it, "bundleImageSrc"));
                    bundle.add("orderItems", new JsonArray());
                    bundles.put(str(it, "bundleId"), bundle);
                }
                bundle.getAsJsonArray("orderItems").add(shown);
            } else {
                items.add(shown);
            }
        }
        JsonArray bundleVos = new JsonArray();
        for (JsonObject bundle : bundles.values()) bundleVos.add(bundle);
        sub.add("orderItems", items);
        sub.add("bundleItemVos", bundleVos);
        return sub;
    }

    /** An order line as the app reads it (OrderItem, OrderItem2). */
    private static JsonObject item(JsonObject o, JsonObject it) {
        JsonObject x = new JsonObject();
        for (String f : new String[] {"orderItemId", "skuId", "skuUniqueId", "spuId", "spuUniqueId", "skuName", "spuName",
                "shopGoodsName", "brandId", "brandChName", "classAllLevelName", "bundleId", "bundleImageSrc", "saleType",
                "managerStyle", "serialNo", "activeInfo", "skuModeDesc", "skuModePrarms"}) {
            x.addProperty(f, str(it, f));
        }
        for (String f : new String[] {"number", "proportion", "suitNumber", "timeLimitReturn", "timeLimitReplacement"}) {
            x.add(f, it.get(f));
        }
        x.addProperty("skuPrice", money(it, "skuPrice"));
        x.addProperty("subtotal", money(it, "subtotal"));
        boolean paid = PAID.equals(str(o, "status"));
        int left = it.get("number").getAsInt() - it.get("returned").getAsInt();
        long days = daysSince(str(o, "payTime"));
        boolean returnOpen = it.get("timeLimitReturn").getAsInt() - days >= 0;
        boolean exchangeOpen = it.get("timeLimitReplacement").getAsInt() - days >= 0;
        x.addProperty("appraiseStatus", "0");
        x.addProperty("codification", "");
        x.addProperty("createTime", str(o, "createTime"));
        x.addProperty("discountAmount", 0);
        x.addProperty("discountRate", 0);
        x.addProperty("ifAllowExchange", paid && "0".equals(str(it, "managerStyle")) && left > 0 && exchangeOpen);
        x.addProperty("ifAllowRefund", paid && left > 0 && returnOpen);
        x.addProperty("ifAllowReturn", paid && left > 0 && returnOpen);
        x.addProperty("ifServiceList", false);
        x.addProperty("itemStatus", str(o, "status"));
        x.addProperty("nonReturnable", it.get("timeLimitReturn").getAsInt() <= 0);
        x.addProperty("orderId", str(o, "orderId"));
        x.addProperty("provinceInfo", str(o, "provinceInfo"));
        x.addProperty("remark", "");
        x.addProperty("returnsSerialNo", str(it, "returnedSerials"));
        x.addProperty("shopGoodsId", str(it, "bundleId"));
        x.addProperty("shopGoodsSkuId", str(it, "skuUniqueId"));
        x.addProperty("shopId", str(o, "roomStoreId"));
        x.addProperty("shopName", str(o, "shopName"));
        x.addProperty("skuMarque", "");
        x.addProperty("skuStorage", "");
        x.addProperty("skuStoreBarcode", str(it, "skuId"));
        x.addProperty("spuSaleCat", str(it, "saleType"));
        x.addProperty("stockType", str(it, "managerStyle"));
        x.addProperty("storeId", "");
        x.addProperty("subOrderId", str(o, "subOrderId"));
        x.addProperty("taxClassName", "");
        x.addProperty("taxRate", 0);
        x.addProperty("thirdClassId", str(it, "classAllLevelId"));
        x.addProperty("thirdClassName", str(it, "classAllLevelName"));
        x.addProperty("untaxedPrice", money(it, "skuPrice"));
        return x;
    }

    /** The buyer as every audit-info model of the app reads it; all strings, none null. */
    private static JsonObject audit(JsonObject o) {
        JsonObject c = o.getAsJsonObject("customer");
        JsonObject a = new JsonObject();
        for (String f : new String[] {"addressId", "auditbizId", "consigneeTelphone2", "consigneeZip", "createEndTime", "createStaTime",
                "customerAreaId", "customerCityId", "customerPrivinceId", "customerStreet", "customerStreetId", "customerZip", "depts",
                "expressNo", "identityCard", "logisticsCreateTime", "logisticsFeeChanel", "logisticsFeeSerial", "logisticsId",
                "logisticsName", "logisticsResult", "logisticsResultLast", "logisticsSettlementStatus", "logisticsSettlementTime",
                "logisticsStatus", "logisticsTradeNo", "logisticsUpdateTime", "reconciliationStatus", "reconciliationTime", "shopId"}) {
            a.addProperty(f, "");
        }
        for (Map.Entry<String, JsonElement> e : c.entrySet()) a.add(e.getKey(), e.getValue());
        a.addProperty("agencyFee", 0);
        a.addProperty("deliveryAmount", 0);
        a.addProperty("logisticsFee", 0);
        a.addProperty("auditbizStatus", "1");
        a.addProperty("auditbizinfoStatus", "1");
        a.addProperty("employeeDeptCode", str(o, "employeeDeptCode"));
        a.addProperty("employeeDeptName", str(o, "employeeDeptName"));
        a.addProperty("employeeId", str(o, "employeeId"));
        a.addProperty("employeeName", str(o, "employeeName"));
        a.addProperty("logisticsType", "0");
        a.addProperty("orderAuditbizId", str(o, "orderId") + "A");
        a.add("orderAuditbizItemList", new JsonArray());
        a.addProperty("orderId", str(o, "orderId"));
        a.addProperty("provinceInfo", str(o, "provinceInfo"));
        a.addProperty("subOrderId", str(o, "subOrderId"));
        return a;
    }

    /** One row of the orders list (AppSubOrderInfo). */
    private static JsonObject listRow(JsonObject o) {
        JsonObject sub = subOrder(o, true);
        JsonObject row = new JsonObject();
        for (String f : new String[] {"employeeId", "employeeName", "employeeNo", "orderId", "provinceInfo", "subOrderId",
                "paymentDeptCode"}) {
            row.addProperty(f, str(o, f));
        }
        row.add("orderAuditbizInfo", audit(o));
        row.add("orderItems", sub.get("orderItems"));
        row.add("bundleItemVos", sub.get("bundleItemVos"));
        row.addProperty("orderTotalPayPrice", money(o, "payPrice"));
        row.addProperty("subOrderStatus", str(o, "status"));
        row.addProperty("subOrderTotalPrice", money(o, "originalPrice"));
        row.addProperty("subOrderType", str(o, "kind"));
        row.addProperty("logisticsNo", "");
        row.addProperty("orderStatus", str(o, "status"));
        row.addProperty("subOrderStatusName", statusName(str(o, "status")));
        row.addProperty("logisticsName", "");
        row.addProperty("activePrice", money(o, "activePrice"));
        row.addProperty("createTime", str(o, "createTime"));
        return row;
    }

    /** Catalogue goods as ProductDetailBean (skuList) for the user's stock. */
    private static JsonObject product(Store s, JsonObject g, JsonObject user) {
        JsonObject p = new JsonObject();
        for (String f : new String[] {"id", "goodsName", "goodsCode", "spuName", "category", "categoryId", "deptCode", "image",
                "inventoryManage", "remark", "createBy", "updateBy"}) {
            p.addProperty(f, str(g, f));
        }
        for (String f : new String[] {"advicePriceMax", "advicePriceMin", "proPriceMax", "proPriceMin", "tradePriceMax",
                "tradePriceMin", "saleType", "state", "salesChangeTime", "salesReturnTime", "createTime", "updateTime"}) {
            p.add(f, g.get(f));
        }
        boolean group = g.get("saleType").getAsInt() == 2;
        JsonArray skuList = new JsonArray();
        int stock = Integer.MAX_VALUE;
        for (JsonObject k : skus(s, g)) {
            JsonObject[] owner = sku(s, str(k, "skuCode"));
            JsonObject sg = owner == null ? g : owner[0];
            JsonObject x = new JsonObject();
            for (String f : new String[] {"skuId", "skuCode", "skuName", "spuId", "spuCode", "spuName", "image"}) x.addProperty(f, str(k, f));
            x.addProperty("id", str(k, "skuId"));
            x.add("advicePrice", k.get("advicePrice") == null || k.get("advicePrice").isJsonNull() ? null : k.get("advicePrice"));
            x.add("proPriceMax", k.get("proPriceMax"));
            x.add("proPriceMin", k.get("proPriceMin"));
            x.add("tradePriceMax", k.get("tradePriceMax"));
            x.add("tradePriceMin", k.get("tradePriceMin"));
            x.addProperty("skuAttr", str(k, "skuAttr"));
            x.addProperty("brandId", str(sg, "brandId"));
            x.addProperty("brandName", str(sg, "brandName"));
            x.addProperty("category", str(sg, "category"));
            x.addProperty("categoryId", str(sg, "categoryId"));
            x.addProperty("codification", str(sg, "goodsCode"));
            x.addProperty("inventoryManage", Integer.parseInt(str(sg, "inventoryManage")));
            x.addProperty("num", k.has("num") ? k.get("num").getAsInt() : 1);
            x.addProperty("offlineGoodsId", str(g, "id"));
            x.addProperty("offlineGoodsSpuId", str(k, "spuId"));
            x.addProperty("proLevel", 1);
            x.addProperty("productState", sg.get("state").getAsInt());
            x.addProperty("saleType", g.get("saleType").getAsInt());
            x.addProperty("state", sg.get("state").getAsInt());
            x.addProperty("wishOccupancyType", "0");
            int n = "3".equals(str(sg, "inventoryManage")) ? 9999 : available(s, sg, str(k, "skuCode"), user);
            x.addProperty("stockNum", n);
            stock = Math.min(stock, group ? n / Math.max(1, x.get("num").getAsInt()) : n);
            x.add("activeInfo", null);
            x.addProperty("goodsId", str(g, "id"));
            x.addProperty("goodsName", str(g, "goodsName"));
            x.add("startPrice", x.get("advicePrice") == null || x.get("advicePrice").isJsonNull() ? null : x.get("advicePrice"));
            skuList.add(x);
        }
        p.add("skuList", skuList);
        String im = str(g, "inventoryManage");
        p.addProperty("inventoryManageStr", group ? "组合套餐" : manageName(im));
        p.addProperty("inventoryType", im);
        p.addProperty("inventoryTypeStr", group ? "组合套餐" : manageName(im));
        p.addProperty("num", skuList.size() == 0 ? 0 : stock);
        p.addProperty("skuNum", skuList.size());
        p.addProperty("skuOnLineNum", skuList.size());
        p.addProperty("deptNum", 1);
        p.addProperty("deptOnLineNum", 1);
        p.addProperty("goodsNameEn", "");
        p.addProperty("markId", "");
        p.addProperty("saleModel", "1");
        p.addProperty("saleModelStr", "零售");
        p.addProperty("saleTypeStr", group ? "分组销售" : "单品销售");
        p.addProperty("salesChannel", "随销");
        p.add("scopeList", new JsonArray());
        p.add("spuList", new JsonArray());
        p.addProperty("stateName", "已上架");
        p.addProperty("updateDeptCode", str(g, "deptCode"));
        p.addProperty("updateDeptId", "");
        p.addProperty("updateDeptName", "");
        p.addProperty("updateTimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(g.get("updateTime").getAsLong())));
        p.addProperty("wishOccupancyType", "0");
        return p;
    }

    // ---------------------------------------------------------------- lookups

    static JsonObject findOrder(Store s, String id) {
        for (JsonObject o : s.table(ORDERS)) {
            if (id.equals(str(o, "orderId")) || id.equals(str(o, "subOrderId"))) return o;
        }
        return null;
    }

    static JsonObject order(Store s, String id) {
        JsonObject o = findOrder(s, id);
        if (o == null) throw new BackendServer.Fault(0, "订单不存在");
        return o;
    }

    /** The SKUs a goods row sells: its own, or for a group the member SKUs with their counts. */
    static List<JsonObject> skus(Store s, JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        if (g.has("skus")) {
            for (JsonElement e : g.getAsJsonArray("skus")) out.add(e.getAsJsonObject());
        }
        if (g.has("members")) {
            for (JsonElement e : g.getAsJsonArray("members")) {
                JsonObject[] gs = sku(s, str(e.getAsJsonObject(), "skuCode"));
                if (gs == null) continue;
                JsonObject k = gs[1].deepCopy();
                k.addProperty("num", e.getAsJsonObject().get("num").getAsInt());
                out.add(k);
            }
        }
        return out;
    }

    /** {goods, sku} of the goods that itself sells the SKU code, or null. */
    static JsonObject[] sku(Store s, String skuCode) {
        for (JsonObject g : s.table(GOODS)) {
            if (!g.has("skus")) continue;
            for (JsonElement e : g.getAsJsonArray("skus")) {
                if (skuCode.equals(str(e.getAsJsonObject(), "skuCode"))) return new JsonObject[] {g, e.getAsJsonObject()};
            }
        }
        return null;
    }

    private static boolean inCategory(Store s, JsonObject g, String category) {
        if (category.equals(str(g, "category"))) return true;
        JsonObject c = s.find(CLASSES, "classId", str(g, "categoryId"));
        while (c != null && !str(c, "parentId").isEmpty()) {
            c = s.find(CLASSES, "classId", str(c, "parentId"));
            if (c != null && category.equals(str(c, "className"))) return true;
        }
        return false;
    }

    private static boolean matchesSearch(JsonObject o, String q) {
        if (str(o, "orderId").contains(q) || str(o, "subOrderId").contains(q)) return true;
        for (JsonElement e : o.getAsJsonArray("items")) {
            if (splitSerials(str(e.getAsJsonObject(), "serialNo")).contains(q)) return true;
        }
        return false;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        return out;
    }

    private static JsonObject customer(JsonObject in) {
        JsonObject c = new JsonObject();
        for (String f : new String[] {"broadbandAccount", "consigneeAdress", "consigneeRealname", "consigneeTelphone", "customerArea",
                "customerCountry", "customerPrivince", "customerCity", "sex", "customerType", "enterpriseName", "enterpriseTaxCode"}) {
            c.addProperty(f, str(in, f).trim());
        }
        return c;
    }

    static String address(JsonObject c) {
        return str(c, "customerPrivince") + str(c, "customerCity") + str(c, "customerArea") + str(c, "consigneeAdress");
    }

    private static int count(JsonObject o) {
        int n = 0;
        for (JsonElement e : o.getAsJsonArray("items")) n += e.getAsJsonObject().get("number").getAsInt();
        return n;
    }

    static String statusName(String status) {
        switch (status) {
            case TO_PAY: return "待收款";
            case PAID: return "已完成";
            case AFTER_SALE: return "售后中";
            case CANCELLED: return "已取消";
            case ENTER_SERIALS: return "待录入串码";
            case RETURNED: return "已退货";
            default: return status;
        }
    }

    private static String manageName(String inventoryManage) {
        switch (inventoryManage) {
            case "0": return "串码商品";
            case "1": return "批次商品";
            case "3": return "非实物商品";
            default: return "组合套餐";
        }
    }

    // ---------------------------------------------------------------- small helpers

    static String str(JsonObject o, String f) {
        String v = o == null ? null : Store.str(o, f);
        return v == null ? "" : v;
    }

    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
        } else if (e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
            out.addAll(Arrays.asList(e.getAsString().split(",")));
        }
        return out;
    }

    static List<String> splitSerials(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    static BigDecimal money(JsonObject o, String f) {
        BigDecimal d = decimal(o.get(f));
        return (d == null ? BigDecimal.ZERO : d).setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal decimal(JsonElement e) {
        if (e == null || e.isJsonNull() || e.getAsString().trim().isEmpty()) return null;
        try {
            return new BigDecimal(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            throw new BackendServer.Fault(0, "金额格式有误: " + e.getAsString());
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long daysSince(String time) {
        if (time == null || time.length() < 10) return 0;
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(time.substring(0, 10));
            Date today = new SimpleDateFormat("yyyy-MM-dd").parse(now().substring(0, 10));
            return (today.getTime() - d.getTime()) / 86_400_000L;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
