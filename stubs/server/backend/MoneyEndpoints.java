// Part of the backend stand-in (see BackendServer): the user's remuneration and its cash-out. It answers
// the remuneration totals by settlement status, the settled bills by month, the bill pages (filtered by
// channel, status, month and sub-order id), a bill's detail and its settle periods; the account balance,
// its log, withdrawing to a bank card (which takes from the balance) and a withdrawal's detail; the
// cash-out password (set once, changed with an SMS code); and the user's bank cards (list, add and edit
// with an SMS code, delete, default card) with the bank dictionary. Data: seed/money.json ("moneyBills"
// one row per sub-order bill, its items carrying their per-period settlement details; "accountBalances",
// "balanceLogs", "withdrawals", "cashOutPasswords", "bankCards", "dictItems"). SMS codes go into
// store.sentCodes. A withdrawal stays "processing": nothing here pays money out.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;

/**
 * Serves the remuneration and cash-out endpoints from store tables, changing their rows in place.
 * bills() keeps the bills of the user a request names (its userId, else the logged-in user), of
 * one channel when given. periods() folds each item's details by seq into settle periods, summing
 * sendMoney into the planned amount and factSendMoney, where set, into the settled one, which the
 * totals prefer. A withdrawal checks account, password, card, amount, fee and balance in that
 * order, then lowers the balance and appends a withdrawal row and a log row sharing one serial.
 * takeCode removes a matching SMS code from store.sentCodes, so each code serves one save.
 */
public final class MoneyEndpoints {
    private MoneyEndpoints() {
    }

    static final String BILLS = "moneyBills";
    static final String BALANCES = "accountBalances";
    static final String LOGS = "balanceLogs";
    static final String WITHDRAWALS = "withdrawals";
    static final String PASSWORDS = "cashOutPasswords";
    static final String CARDS = "bankCards";
    static final String DICT = "dictItems";

    /** Settlement states of a bill (RewardListActivity): protection period, in audit, settled, refused. */
    static final String PROTECTION = "00";
    static final String AUDIT = "01";
    static final String SETTLED = "02";
    static final String REFUSED = "03";

    /** Withdrawal states (RewardOutDetailActivity): 4 processing; the balance log's own code for it is 3. */
    static final int WITHDRAW_PROCESSING = 4;
    static final int LOG_WITHDRAW_PROCESSING = 3;

    private static final Random random = new Random();

    static void register(BackendServer b) {
        // ---- remuneration bills ----
        b.on("POST", "monetary-api/orderBill/totalRemunationForApp", r -> {
            BigDecimal toEffect = BigDecimal.ZERO;
            BigDecimal toSend = BigDecimal.ZERO;
            BigDecimal sending = BigDecimal.ZERO;
            BigDecimal refused = BigDecimal.ZERO;
            for (JsonObject bill : bills(b.store, r, r.get("orderChannel"))) {
                switch (String.valueOf(str(bill, "orderSettlementStatus"))) {
                    case PROTECTION: toEffect = toEffect.add(amount(bill)); break;
                    case AUDIT: toSend = toSend.add(amount(bill)); break;
                    case SETTLED: sending = sending.add(amount(bill)); break;
                    case REFUSED: refused = refused.add(amount(bill)); break;
                    default: break;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("toEffect", toEffect);
            o.addProperty("toSend", toSend);
            o.addProperty("sending", sending);
            o.addProperty("refused", refused);
            return o;
        });
        b.on("POST", "monetary-api/orderBill/totalByMonthForApp", r -> {
            String year = r.require("year");
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal yearTotal = BigDecimal.ZERO;
            TreeMap<String, BigDecimal> byMonth = new TreeMap<>();
            TreeMap<String, Integer> orders = new TreeMap<>();
            for (JsonObject bill : bills(b.store, r, r.get("orderChannel"))) {
                if (!SETTLED.equals(str(bill, "orderSettlementStatus"))) continue;
                for (JsonObject period : periods(bill)) {
                    String month = str(period, "billOwnerMonth");
                    BigDecimal money = periodAmount(period);
                    total = total.add(money);
                    if (!month.startsWith(year)) continue;
                    yearTotal = yearTotal.add(money);
                    byMonth.merge(month, money, BigDecimal::add);
                    orders.merge(month, 1, Integer::sum);
                }
            }
            JsonArray months = new JsonArray();
            for (String month : byMonth.descendingKeySet()) {
                JsonObject m = new JsonObject();
                m.addProperty("month", Integer.parseInt(month.substring(4)) + "月");
                m.addProperty("billOwnerMonth", month);
                m.addProperty("orderNum", orders.get(month));
                m.addProperty("monthTotalRemunation", fmt(byMonth.get(month)));
                months.add(m);
            }
            JsonObject o = new JsonObject();
            o.addProperty("totalRemunation", fmt(total));
            o.addProperty("yearTotalRemunation", fmt(yearTotal));
            o.add("subOrderBillByMonthDetailAppInfos", months);
            return o;
        });
        b.on("POST", "monetary-api/orderBill/billPageForApp", r -> {
            String status = r.get("orderSettlementStatus");
            String month = r.get("billOwnerMonth");
            String search = r.get("subOrderId");
            List<JsonObject> rows = new ArrayList<>();
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject bill : bills(b.store, r, r.get("orderChannel"))) {
                if (!empty(status) && !status.equals(str(bill, "orderSettlementStatus"))) continue;
                if (!empty(search) && !str(bill, "subOrderId").contains(search.trim())) continue;
                List<JsonObject> periods = periods(bill);
                if (empty(month)) {
                    rows.add(listRow(bill, 0, periods.size(), str(bill, "orderTotalRemunation"), str(bill, "factOrderTotalRemunation")));
                    sum = sum.add(amount(bill));
                    continue;
                }
                // A bill month lists each settle period of that month, with its own amounts.
                for (JsonObject period : periods) {
                    if (!month.equals(str(period, "billOwnerMonth"))) continue;
                    rows.add(listRow(bill, period.get("seq").getAsInt(), periods.size(),
                            str(period, "periodTotalRemunation"), str(period, "factPeriodTotalRemunation")));
                    sum = sum.add(periodAmount(period));
                }
            }
            int pageIndex = r.intParam("pageIndex", 1);
            int pageSize = r.intParam("pageSize", 10);
            JsonObject o = new JsonObject();
            o.addProperty("remunationSum", sum);
            o.add("subOrderBillAppInfoPage", Store.page(rows, pageIndex, pageSize));
            return o;
        });
        b.on("GET", "monetary-api/orderBill/detailBySubOrderIdForApp/{orderId}", r -> {
            JsonObject bill = bill(b.store, r, r.require("orderId"));
            JsonObject o = new JsonObject();
            for (String k : new String[]{"orderChannel", "orderId", "subOrderId", "subOrderStatus", "orderTotalRemunation",
                    "orderSettlementStatus", "factOrderTotalRemunation"}) {
                o.addProperty(k, str(bill, k));
            }
            o.addProperty("totalNum", periods(bill).size());
            JsonArray items = new JsonArray();
            for (JsonElement e : bill.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                JsonObject d = itemBase(it);
                d.addProperty("number", it.get("number").getAsInt());
                d.addProperty("orderId", str(bill, "orderId"));
                d.addProperty("orderItemId", str(it, "orderItemId"));
                d.addProperty("returnStatus", it.get("returnNum").getAsInt() > 0 ? "1" : "0");
                JsonObject budget = budget(it);
                budget.add("settlementBillDetailList", it.getAsJsonArray("details").deepCopy());
                d.add("settlementBudgetBill", budget);
                items.add(d);
            }
            o.add("orderItems", items);
            return o;
        });
        b.on("GET", "monetary-api/orderBill/periodDetailBySubOrderIdForApp/{orderId}", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : periods(bill(b.store, r, r.require("orderId")))) out.add(p);
            return out;
        });

        // ---- balance, its log, withdrawals ----
        b.on("GET", "monetary-api/accountBalance/getAccountBalance/{employeeId}", r -> {
            JsonObject account = b.store.find(BALANCES, "employeeId", r.require("employeeId"));
            if (account == null) throw new BackendServer.Fault(0, "未开通酬金账户");
            JsonObject o = new JsonObject();
            o.addProperty("availableBalance", str(account, "availableBalance"));
            return o;
        });
        b.on("POST", "monetary-api/accountBalance/getAccountBalanceLogForApp", r -> {
            String type = r.get("operateType");
            int page = r.intParam("page", 1);
            int size = r.intParam("size", 10);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject log : b.store.table(LOGS)) {
                if (!userId(r).equals(str(log, "employeeId"))) continue;
                if (!empty(type) && !type.equals(str(log, "operateType"))) continue;
                rows.add(0, log);
            }
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < Math.min(rows.size(), page * size); i++) data.add(rows.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("pageSize", size);
            o.add("data", data);
            return o;
        });
        b.on("POST", "monetary-api/accountBalance/withdrawForApp", r -> {
            String user = userId(r);
            JsonObject account = b.store.find(BALANCES, "employeeId", user);
            if (account == null) throw new BackendServer.Fault(0, "未开通酬金账户");
            JsonObject pwd = b.store.find(PASSWORDS, "userId", user);
            if (pwd == null) throw new BackendServer.Fault(0, "请先设置提现密码");
            if (!r.require("password").equals(str(pwd, "cashOutPwd"))) throw new BackendServer.Fault(0, "提现密码错误");
            JsonObject card = null;
            for (JsonObject c : cards(b.store, user)) if (r.require("bankCode").equals(str(c, "bankCode"))) card = c;
            if (card == null) throw new BackendServer.Fault(0, "提现银行卡不存在");
            BigDecimal want;
            try {
                want = new BigDecimal(r.require("withdrawalAmount"));
            } catch (NumberFormatException e) {
                throw new BackendServer.Fault(0, "提现金额有误");
            }
            // The fee per withdrawal is the one the app shows: the account info of the home part.
            JsonObject info = b.store.find("homeAccounts", "userId", user);
            BigDecimal fee = new BigDecimal(info == null || empty(str(info, "fee")) ? "0" : str(info, "fee"));
            if (want.compareTo(fee) <= 0) throw new BackendServer.Fault(0, "提现金额必须大于手续费");
            BigDecimal balance = new BigDecimal(str(account, "availableBalance"));
            if (want.compareTo(balance) > 0) throw new BackendServer.Fault(402, "可用余额不足");
            balance = balance.subtract(want);
            account.addProperty("availableBalance", fmt(balance));
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            String serial = "WD" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                    + String.format("%06d", random.nextInt(1000000));
            JsonObject w = new JsonObject();
            w.addProperty("employeeId", user);
            w.addProperty("tradeType", "提现");
            w.addProperty("transactionTime", now);
            w.addProperty("transactionId", serial);
            w.addProperty("transactionAmount", "-" + fmt(want));
            w.addProperty("receiveAmount", fmt(want.subtract(fee)));
            w.addProperty("employeeFee", fmt(fee));
            w.addProperty("transactionStatus", WITHDRAW_PROCESSING);
            w.addProperty("statusDesc", "处理中");
            w.addProperty("receiveAccountName", str(card, "bankName"));
            w.addProperty("receiveAccountNo", str(card, "bankCode"));
            w.addProperty("balance", fmt(balance));
            b.store.table(WITHDRAWALS).add(w);
            JsonObject log = new JsonObject();
            log.addProperty("employeeId", user);
            log.addProperty("operateType", 3);
            log.addProperty("orderChannelCat", "");
            log.addProperty("subOrderId", "");
            log.addProperty("currentPeriod", 0);
            log.addProperty("totalPeriod", 0);
            log.addProperty("updateAvailableMoney", "-" + fmt(want));
            log.addProperty("availableBalance", fmt(balance));
            log.addProperty("availMonCreateTime", now);
            log.addProperty("transactionSerialNumber", serial);
            log.addProperty("withdrawalStatus", LOG_WITHDRAW_PROCESSING);
            log.addProperty("fromType", "");
            b.store.table(LOGS).add(log);
            JsonObject o = new JsonObject();
            o.addProperty("balance", fmt(balance));
            o.addProperty("updateMoney", "-" + fmt(want));
            o.addProperty("transactionSerialNumber", serial);
            return o;
        });
        b.on("GET", "payment-api/withdraw-detail/queryDetailForApp", r -> {
            JsonObject w = b.store.find(WITHDRAWALS, "transactionId", r.require("transactionId"));
            if (w == null || !userId(r).equals(str(w, "employeeId"))) throw new BackendServer.Fault(0, "未找到该提现记录");
            JsonObject o = w.deepCopy();
            o.remove("employeeId");
            return o;
        });

        // ---- cash-out password ----
        b.on("GET", "authentication-api/cashOut/hasCashOutPwd", r -> b.store.find(PASSWORDS, "userId", userId(r)) != null);
        b.on("GET", "authentication-api/cashOut/sendCode", r -> sendCode(b, r.require("telephone")));
        b.on("GET", "authentication-api/cashOut/checkCode", r -> {
            ownPhone(r, r.require("telephone"));
            if (!r.require("code").equals(b.store.sentCodes.get(r.get("telephone")))) throw new BackendServer.Fault(0, "验证码错误");
            return true;
        });
        b.on("POST", "authentication-api/cashOut", r -> {
            String pwd = r.require("cashOutPwd");
            JsonObject row = b.store.find(PASSWORDS, "userId", userId(r));
            if (r.get("telephone") == null && r.get("code") == null) {
                if (row != null) throw new BackendServer.Fault(402, "已设置提现密码，请通过短信验证修改");
            } else {
                ownPhone(r, r.require("telephone"));
                takeCode(b, r.require("telephone"), r.require("code"));
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("userId", userId(r));
                b.store.table(PASSWORDS).add(row);
            }
            row.addProperty("cashOutPwd", pwd);
            return true;
        });

        // ---- bank cards ----
        b.on("GET", "authentication-api/bankCard/page", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : cards(b.store, userId(r))) rows.add(cardInfo(c));
            return Store.page(rows, r.intParam("pageIndex", 1), r.intParam("pageSize", 10));
        });
        b.on("DELETE", "authentication-api/bankCard", r -> {
            JsonObject card = card(b.store, r, r.require("bankId"));
            b.store.table(CARDS).remove(card);
            return true;
        });
        b.on("PUT", "authentication-api/bankCard/changeBankCardDefaultStateById", r -> {
            JsonObject card = card(b.store, r, r.require("bankId"));
            for (JsonObject c : cards(b.store, userId(r))) c.addProperty("state", c == card ? 1 : 0);
            return true;
        });
        b.on("GET", "authentication-api/bankCard/sendCode", r -> sendCode(b, r.require("telephone")));
        b.on("POST", "payment-api/withdraw/add/bankInfo", r -> {
            JsonObject card = new JsonObject();
            card.addProperty("userId", userId(r));
            fillCard(b, r, card, null);
            card.addProperty("bankId", "BK" + System.nanoTime());
            b.store.table(CARDS).add(card);
            makeDefault(b.store, card);
            return str(card, "bankId");
        });
        b.on("POST", "payment-api/withdraw/modify/bankInfo", r -> {
            JsonObject card = card(b.store, r, r.require("bankId"));
            fillCard(b, r, card, card);
            makeDefault(b.store, card);
            return str(card, "bankId");
        });
        b.on("GET", "authentication-api/csmDataDictItem/queryCsmDataDictItemListByDictIdent", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject item : b.store.where(DICT, d -> r.require("dictIdent").equals(str(d, "dictIdent")))) {
                JsonObject o = new JsonObject();
                o.addProperty("itemName", str(item, "itemName"));
                o.addProperty("itemValue", str(item, "itemValue"));
                out.add(o);
            }
            return out;
        });
    }

    /** The user whose data a request reads: the userId it names, else the logged-in user. */
    private static String userId(BackendServer.Request r) {
        String id = r.get("userId");
        return empty(id) ? str(r.user, "userId") : id;
    }

    private static List<JsonObject> bills(Store s, BackendServer.Request r, String channel) {
        String user = userId(r);
        return s.where(BILLS, o -> user.equals(str(o, "userId")) && (empty(channel) || channel.equals(str(o, "orderChannel"))));
    }

    private static JsonObject bill(Store s, BackendServer.Request r, String subOrderId) {
        for (JsonObject o : bills(s, r, null)) if (subOrderId.equals(str(o, "subOrderId"))) return o;
        throw new BackendServer.Fault(0, "未找到该订单的酬金账单");
    }

    /** A bill's amount: the settled amount when there is one, else the planned one. */
    private static BigDecimal amount(JsonObject bill) {
        String fact = str(bill, "factOrderTotalRemunation");
        return new BigDecimal(empty(fact) ? str(bill, "orderTotalRemunation") : fact);
    }

    private static BigDecimal periodAmount(JsonObject period) {
        String fact = str(period, "factPeriodTotalRemunation");
        return new BigDecimal(empty(fact) ? str(period, "periodTotalRemunation") : fact);
    }

    /**
     * A bill's settle periods, by round (seq): each with its month, its planned and settled amounts
     * (the items' details of that round) and the items as RewardMonthDetailBean's orderItems.
     */
    static List<JsonObject> periods(JsonObject bill) {
        TreeMap<Integer, JsonObject> bySeq = new TreeMap<>();
        for (JsonElement e : bill.getAsJsonArray("items")) {
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("details")) {
                JsonObject detail = d.getAsJsonObject();
                JsonObject p = bySeq.computeIfAbsent(detail.get("seq").getAsInt(), k -> {
                    JsonObject n = new JsonObject();
                    n.addProperty("seq", k);
                    n.addProperty("billOwnerMonth", str(detail, "billOwnerMonth"));
                    n.addProperty("periodTotalRemunation", "0.00");
                    n.addProperty("factPeriodTotalRemunation", "");
                    return n;
                });
                p.addProperty("periodTotalRemunation", fmt(new BigDecimal(str(p, "periodTotalRemunation"))
                        .add(new BigDecimal(str(detail, "sendMoney")))));
                if (!empty(str(detail, "factSendMoney"))) {
                    BigDecimal had = empty(str(p, "factPeriodTotalRemunation")) ? BigDecimal.ZERO : new BigDecimal(str(p, "factPeriodTotalRemunation"));
                    p.addProperty("factPeriodTotalRemunation", fmt(had.add(new BigDecimal(str(detail, "factSendMoney")))));
                }
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : bySeq.values()) {
            JsonArray items = new JsonArray();
            for (JsonElement e : bill.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                JsonObject m = itemBase(it);
                JsonObject budget = budget(it);
                JsonArray details = new JsonArray();
                for (JsonElement d : it.getAsJsonArray("details")) {
                    JsonObject detail = d.getAsJsonObject().deepCopy();
                    detail.addProperty("number", it.get("number").getAsInt());
                    detail.addProperty("skuName", str(it, "skuName"));
                    details.add(detail);
                }
                budget.add("settlementBillDetailList", details);
                m.add("settlementBudgetBill", budget);
                items.add(m);
            }
            p.add("orderItems", items);
            out.add(p);
        }
        return out;
    }

    private static JsonObject itemBase(JsonObject it) {
        JsonObject m = new JsonObject();
        for (String k : new String[]{"skuName", "managerStyle", "inclTaxProfit", "exclTaxProfit"}) m.addProperty(k, str(it, k));
        m.addProperty("returnNum", it.get("returnNum").getAsInt());
        m.addProperty("remainNum", it.get("remainNum").getAsInt());
        m.add("settlementBillCutList", it.getAsJsonArray("cuts").deepCopy());
        return m;
    }

    private static JsonObject budget(JsonObject it) {
        JsonObject budget = new JsonObject();
        budget.addProperty("auditAdvice", str(it, "auditAdvice"));
        budget.addProperty("clearType", str(it, "clearType"));
        return budget;
    }

    private static JsonObject listRow(JsonObject bill, int seq, int periods, String total, String fact) {
        JsonObject o = new JsonObject();
        o.addProperty("payTime", str(bill, "payTime"));
        o.addProperty("orderSettlementStatus", str(bill, "orderSettlementStatus"));
        o.addProperty("orderChannel", str(bill, "orderChannel"));
        o.addProperty("subOrderId", str(bill, "subOrderId"));
        o.addProperty("orderTotalRemunation", total);
        o.addProperty("factOrderTotalRemunation", fact);
        o.addProperty("seq", seq);
        o.addProperty("totalNum", periods);
        return o;
    }

    private static List<JsonObject> cards(Store s, String user) {
        return s.where(CARDS, c -> user.equals(str(c, "userId")));
    }

    private static JsonObject card(Store s, BackendServer.Request r, String bankId) {
        for (JsonObject c : cards(s, userId(r))) if (bankId.equals(str(c, "bankId"))) return c;
        throw new BackendServer.Fault(0, "未找到该银行卡");
    }

    private static JsonObject cardInfo(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"accountName", "bankCode", "bankValue", "bankName", "bankId"}) o.addProperty(k, str(c, k));
        o.addProperty("state", c.get("state").getAsInt());
        return o;
    }

    /** Checks the SMS code and the form, then writes the card's fields (editing: `self` is the card edited). */
    private static void fillCard(BackendServer b, BackendServer.Request r, JsonObject card, JsonObject self) {
        String phone = r.require("telephone");
        String name = r.require("accountName");
        String number = r.require("bankCode").trim();
        String value = r.require("bankValue");
        if (!number.matches("\\d{10,25}")) throw new BackendServer.Fault(0, "银行卡卡号长度为10-25");
        for (JsonObject c : cards(b.store, userId(r))) {
            if (c != self && number.equals(str(c, "bankCode"))) throw new BackendServer.Fault(0, "银行卡已存在，请勿重复添加");
        }
        JsonObject bank = null;
        for (JsonObject d : b.store.where(DICT, d -> "bank_list".equals(str(d, "dictIdent")))) {
            if (value.equals(str(d, "itemValue"))) bank = d;
        }
        if (bank == null) throw new BackendServer.Fault(0, "不支持的开户银行");
        takeCode(b, phone, r.require("code"));
        card.addProperty("accountName", name);
        card.addProperty("bankCode", number);
        card.addProperty("bankValue", value);
        card.addProperty("bankName", str(bank, "itemName"));
        card.addProperty("telephone", phone);
        card.addProperty("state", r.intParam("state", 0));
    }

    /** A card saved with state 1 becomes the user's only default card. */
    private static void makeDefault(Store s, JsonObject card) {
        if (card.get("state").getAsInt() != 1) return;
        for (JsonObject c : cards(s, str(card, "userId"))) if (c != card) c.addProperty("state", 0);
    }

    private static boolean sendCode(BackendServer b, String phone) {
        if (!phone.matches("1\\d{10}")) throw new BackendServer.Fault(0, "请输入正确手机号");
        b.store.sentCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return true;
    }

    /** Codes for the cash-out password go to the user's own phone only. */
    private static void ownPhone(BackendServer.Request r, String phone) {
        if (!phone.equals(str(r.user, "tel"))) throw new BackendServer.Fault(0, "手机号与当前账号不符");
    }

    /** The code sent to the phone, used once. */
    private static void takeCode(BackendServer b, String phone, String code) {
        if (!code.equals(b.store.sentCodes.get(phone))) throw new BackendServer.Fault(0, "验证码错误");
        b.store.sentCodes.remove(phone);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String fmt(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    static String str(JsonObject o, String k) {
        return Store.str(o, k);
    }
}
