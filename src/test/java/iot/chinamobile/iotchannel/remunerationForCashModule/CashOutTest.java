/*
 * Tests the cash-out screens against the test backend. Before each test, setUp logs in, stores the
 * user info on MyApplication, and fetches an AccountInfo using that user's deptCode and
 * employeeType; screens receive it as an extra. The tests cover a full withdrawal, refusals for
 * bad amounts, wrong passwords and a balance that dropped on the server, the balance log and its
 * details, setting and changing the cash-out password, and editing, removing and adding bank cards
 * with their form checks. Digits go in through the type helper. fillCard fills card forms by
 * picking a bank and requesting an SMS code.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule;

import static iot.chinamobile.iotchannel.TestBackend.list;
import static iot.chinamobile.iotchannel.TestBackend.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.user.UserApiHolder;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.MyApplication;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.homeModule.activity.CertificationActivity;
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean;
import iot.chinamobile.iotchannel.homeModule.helper.Md5Hasher;
import iot.chinamobile.iotchannel.homeModule.model.AccountInfo;
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.AddBankActivity;
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.BankListActivity;
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.PwVerifyActivity;
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.RewardCashActivity;
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.RewardOutActivity;
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.RewardOutDetailActivity;
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.RewardOutListActivity;
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.SelectOpenBankActivity;
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.SetPassWordActivity;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import pritania.kotlin.netlibrary.RetrofitManager;

/** Cash-out: balance, withdrawing to a bank card, the balance log, the cash-out password, bank cards. */
@RunWith(RobolectricTestRunner.class)
public class CashOutTest {
    /**
     * The password that lets the withdrawal in the first test succeed. The other digit strings are
     * either wrong on purpose or become new passwords.
     */
    private static final String PASSWORD = "123456";
    private BackendServer server;
    private Application app;
    private AccountInfo account;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.login(app);
        // As MainActivity does: the user's info kept for every screen, and the account info the
        // 余额提现 tile hands on.
        UserInfoBean user = new UserApiHolder().getUserApi().queryUserInfo().blockingFirst().getBody();
        MyApplication.getInstance().setUserBean(user);
        Map<String, Object> body = new HashMap<>();
        body.put("deptCode", user.getDeptCode());
        body.put("employeeType", user.getEmployeeType());
        account = new UserApiHolder().getUserApi().queryAccountInfo(RetrofitManager.mapToRequestBody(body)).blockingFirst().getBody();
    }

    @Test
    public void withdrawTheWholeBalanceToTheDefaultCard() throws Exception {
        RewardOutActivity out = Robolectric.buildActivity(RewardOutActivity.class,
                new Intent(app, RewardOutActivity.class).putExtra("intent_data", account)).setup().get();
        // The balance on RewardOutActivity loads asynchronously. The wait is for the exact text
        // 2846.00.
        TestBackend.idleUntil(() -> "2846.00".equals(text(out, R.id.balanceText)));
        out.findViewById(R.id.tv_btn).performClick();
        // The cash screen is built from the Intent that RewardOutActivity started, so it receives
        // whatever extras that screen passed.
        RewardCashActivity cash = Robolectric.buildActivity(RewardCashActivity.class, shadowOf(out).getNextStartedActivity()).setup().get();
        assertEquals("当前可用余额2846.00元", text(cash, R.id.tv_account));
        // The default card loads after the screen opens. It shows as the bank name with the card's
        // shown digits in brackets.
        TestBackend.idleUntil(() -> "中国工商银行(2233)".equals(text(cash, R.id.tv_des_bank)));

        // tv_all fills the amount field with the whole balance.
        cash.findViewById(R.id.tv_all).performClick();
        assertEquals("2846.00", text(cash, R.id.et_money));
        cash.findViewById(R.id.tv_submit).performClick();
        // The expected received amount is the balance minus the account's fee. With a fee of 2,
        // for example, it would be 2846.00 − 2 = 2844.00. setScale(2) fixes two decimals and
        // throws ArithmeticException if the difference needs rounding.
        String received = new BigDecimal("2846.00").subtract(new BigDecimal(account.getFee())).setScale(2).toPlainString();
        Dialog pw = ShadowDialog.getLatestDialog();
        assertEquals("到账金额：" + received + "元", ((TextView) pw.findViewById(R.id.received_account)).getText().toString());
        // Typing the six digits on kv_input is the last step. No separate confirm press follows
        // before the wait for the screen to finish.
        type(pw.findViewById(R.id.kv_input), PASSWORD);

        TestBackend.idleUntil(cash::isFinishing);
        // Withdrawing everything leaves u1001's stored available balance at 0.00.
        assertEquals("0.00", server.store.find("accountBalances", "employeeId", "u1001").get("availableBalance").getAsString());
        RewardOutDetailActivity detail = Robolectric.buildActivity(RewardOutDetailActivity.class, shadowOf(cash).getNextStartedActivity()).setup().get();
        // A new withdrawal's detail shows 处理中… and keeps tv_complete visible. The older, finished
        // one in balanceLogAndItsDetails hides it.
        TestBackend.idleUntil(() -> "处理中…".equals(text(detail, R.id.statusText)));
        assertEquals("-2846.00", text(detail, R.id.amountText));
        RecyclerView rows = detail.findViewById(R.id.detailList);
        // Detail rows are positional: row 3 holds the card and row 6 the amount received.
        assertEquals("中国工商银行(2233)", text(row(rows, 3), R.id.tv_detail_content));
        assertEquals(received + "元", text(row(rows, 6), R.id.tv_detail_content));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_complete).getVisibility());
    }

    @Test
    public void wrongPasswordsAndAmountsBeyondTheBalanceAreRefused() throws Exception {
        // Opened directly with the balance string and the account info, without going through
        // RewardOutActivity.
        Intent open = new Intent(app, RewardCashActivity.class).putExtra("intent_data", "2846.00").putExtra("accountInfo", account);
        RewardCashActivity cash = Robolectric.buildActivity(RewardCashActivity.class, open).setup().get();
        TestBackend.idleUntil(() -> !text(cash, R.id.tv_des_bank).isEmpty());
        EditText money = cash.findViewById(R.id.et_money);
        // An empty amount is refused first. After that, 3000 is refused because it exceeds the
        // 2846.00 passed in.
        cash.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        money.setText("3000");
        cash.findViewById(R.id.tv_submit).performClick();
        assertEquals("提现金额必须小于等于当前可用余额", ShadowToast.getTextOfLatestToast());

        // The fee plus 10 stays under the balance and above the fee. With a fee of 2, for example,
        // it is 12.
        String amount = new BigDecimal(account.getFee()).add(new BigDecimal("10")).toPlainString();
        money.setText(amount);
        cash.findViewById(R.id.tv_submit).performClick();
        // The wrong password comes back from the server as a toast, and the screen stays open.
        type(ShadowDialog.getLatestDialog().findViewById(R.id.kv_input), "654321");
        TestBackend.idleUntil(() -> "提现密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cash.isFinishing());

        // The balance fell meanwhile: the server refuses what the screen still allowed.
        JsonObject balance = server.store.find("accountBalances", "employeeId", "u1001");
        // The record found in the store is edited in place, so the server's next balance check
        // sees 5.00.
        balance.addProperty("availableBalance", "5.00");
        // No new amount is typed. The field still holds the fee plus 10, which the screen still
        // accepts against its 2846.00.
        cash.findViewById(R.id.tv_submit).performClick();
        type(ShadowDialog.getLatestDialog().findViewById(R.id.kv_input), PASSWORD);
        TestBackend.idleUntil(() -> "可用余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5.00", balance.get("availableBalance").getAsString());
        // After both refusals the withdrawals table still holds a single row.
        assertEquals(1, server.store.table("withdrawals").size());
    }

    @Test
    public void balanceLogAndItsDetails() throws Exception {
        RewardOutActivity out = Robolectric.buildActivity(RewardOutActivity.class,
                new Intent(app, RewardOutActivity.class).putExtra("intent_data", account)).setup().get();
        // iv_apply_for opens the balance log.
        out.findViewById(R.id.iv_apply_for).performClick();
        RewardOutListActivity log = Robolectric.buildActivity(RewardOutListActivity.class, shadowOf(out).getNextStartedActivity()).setup().get();
        RecyclerView rows = list(log.getWindow().getDecorView());
        View withdrawal = row(rows, 0);
        assertEquals("余额提现", text(withdrawal, R.id.tv_reward_type));
        assertEquals("-100.00", text(withdrawal, R.id.tv_reward_count));
        assertEquals("余额：2846.00", text(withdrawal, R.id.tv_balance));
        assertEquals("[2/2期]随销订单：", text(row(rows, 1), R.id.tv_reward_type));
        assertEquals("+32.00", text(row(rows, 1), R.id.tv_reward_count));

        withdrawal.performClick();
        RewardOutDetailActivity detail = Robolectric.buildActivity(RewardOutDetailActivity.class, shadowOf(log).getNextStartedActivity()).setup().get();
        // A finished withdrawal shows 交易成功 and hides tv_complete, unlike the pending one in the
        // first test.
        TestBackend.idleUntil(() -> "交易成功".equals(text(detail, R.id.statusText)));
        assertEquals("-100.00", text(detail, R.id.amountText));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_complete).getVisibility());

        row(rows, 1).performClick();
        RewardOutDetailActivity income = Robolectric.buildActivity(RewardOutDetailActivity.class, shadowOf(log).getNextStartedActivity()).setup().get();
        assertEquals("酬金收入", text(income, R.id.tradeTypeText));
        assertEquals("+32.00", text(income, R.id.amountText));
        // For an income line, detail row 2 holds the order number.
        assertEquals("SO2024112000000501", text(row(income.findViewById(R.id.detailList), 2), R.id.tv_detail_content));
    }

    @Test
    public void setTheCashOutPasswordThenSignBeforeWithdrawing() throws Exception {
        // Clearing cashOutPasswords puts the user in the no-password state before the set screen
        // opens.
        server.store.table("cashOutPasswords").clear();
        // Without a password the 余额提现 tile opens SetPassWordActivity to set one.
        Intent open = new Intent(app, SetPassWordActivity.class).putExtra("intent_data", SetPassWordActivity.Companion.getSetType())
                .putExtra("funAccount", account);
        SetPassWordActivity set = Robolectric.buildActivity(SetPassWordActivity.class, open).setup().get();
        // Six digits on the pad complete the entry, and the wait then runs until the screen
        // finishes.
        type(set.findViewById(R.id.keyboard_view), "135790");
        TestBackend.idleUntil(set::isFinishing);
        // The server holds the digest made by the app's Md5Hasher, so the test compares digests
        // rather than the plain digits.
        assertEquals(Md5Hasher.INSTANCE.digestMd5("135790"), server.store.find("cashOutPasswords", "userId", "u1001").get("cashOutPwd").getAsString());
        // This account pays through a channel that needs signing first, and it is not signed yet.
        assertEquals(CertificationActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeTheCashOutPasswordWithAnSmsCode() throws Exception {
        // 我的 → 修改提现密码 opens PwVerifyActivity with no extras.
        PwVerifyActivity verify = Robolectric.buildActivity(PwVerifyActivity.class, new Intent(app, PwVerifyActivity.class)).setup().get();
        // The phone shown is the logged-in user's, TestBackend.PHONE.
        assertEquals(TestBackend.PHONE, text(verify, R.id.tv_phone));
        verify.findViewById(R.id.countdownBtn_msg_log).performClick();
        // The backend records each sent code in sentCodes, keyed by phone. The wait ends when a
        // code is recorded for this phone.
        TestBackend.idleUntil(() -> server.store.sentCodes.containsKey(TestBackend.PHONE));
        EditText code = verify.findViewById(R.id.et_code);
        code.setText("123");
        verify.findViewById(R.id.btn_next).performClick();
        // A three-digit code gets 请输入正确的验证码. A wrong six-digit code gets 验证码错误 from the server
        // instead.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        String sent = server.store.sentCodes.get(TestBackend.PHONE);
        // Picks a six-digit code that is certain to differ from the sent one: 111111 if the sent
        // code is 000000, otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btn_next).performClick();
        TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(sent);
        verify.findViewById(R.id.btn_next).performClick();
        TestBackend.idleUntil(verify::isFinishing);
        // Once the code passes, the verify screen finishes and starts SetPassWordActivity in
        // change mode.
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(SetPassWordActivity.Companion.getChangeType(), next.getStringExtra("intent_data"));
        SetPassWordActivity set = Robolectric.buildActivity(SetPassWordActivity.class, next).setup().get();
        type(set.findViewById(R.id.keyboard_view), "246810");
        TestBackend.idleUntil(set::isFinishing);
        assertEquals(Md5Hasher.INSTANCE.digestMd5("246810"), server.store.find("cashOutPasswords", "userId", "u1001").get("cashOutPwd").getAsString());
        // After the change, no code is left in sentCodes for this phone.
        assertFalse(server.store.sentCodes.containsKey(TestBackend.PHONE));
    }

    @Test
    public void editDeleteAndAddABankCard() throws Exception {
        // 我的 → 我的银行卡 opens BankListActivity with the account info.
        BankListActivity banks = Robolectric.buildActivity(BankListActivity.class,
                new Intent(app, BankListActivity.class).putExtra("intent_data", account)).setup().get();
        RecyclerView cards = list(banks.getWindow().getDecorView());
        // Card rows bind after a load. The wait is for a non-empty bank name in row 0.
        TestBackend.idleUntil(() -> !text(row(cards, 0), R.id.tv_bank_name).isEmpty());
        assertEquals("中国工商银行", text(row(cards, 0), R.id.tv_bank_name));
        assertEquals("2233", text(row(cards, 0), R.id.tv_bank_num));

        // 修改提现银行卡
        row(cards, 0).findViewById(R.id.rl_bg).performClick();
        // Tapping the card opens a dialog, and its tv_default starts the edit form for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_default).performClick();
        // The request's intent is kept so that receiveResult below can match the result to the
        // same request.
        Intent edit = shadowOf(banks).getNextStartedActivityForResult().intent;
        AddBankActivity editor = Robolectric.buildActivity(AddBankActivity.class, edit).setup().get();
        assertEquals("修改银行卡", text(editor, R.id.tv_title));
        fillCard(editor, "6217003200012345678", 5, "中国建设银行");
        editor.findViewById(R.id.tv_submit).performClick();
        TestBackend.idleUntil(editor::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject card = server.store.find("bankCards", "bankId", "BK0001");
        assertEquals("6217003200012345678", card.get("bankCode").getAsString());
        assertEquals("中国建设银行", card.get("bankName").getAsString());
        // Robolectric does not pass results between separately built activities, so the editor's
        // result is handed to the list by hand.
        shadowOf(banks).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        TestBackend.idleUntil(() -> "中国建设银行".equals(text(row(cards, 0), R.id.tv_bank_name)));

        // 解绑银行卡: the list then offers to add one.
        row(cards, 0).findViewById(R.id.rl_bg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unbund).performClick();
        // The first wait is for the card to be gone from the server. The second is for the list to
        // redraw row 0 as the add card.
        TestBackend.idleUntil(() -> server.store.table("bankCards").isEmpty());
        TestBackend.idleUntil(() -> row(cards, 0).findViewById(R.id.cv_add).getVisibility() == View.VISIBLE);

        row(cards, 0).findViewById(R.id.cv_add).performClick();
        AddBankActivity adder = Robolectric.buildActivity(AddBankActivity.class, shadowOf(banks).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("添加银行卡", text(adder, R.id.tv_title));
        fillCard(adder, "6228480402564890018", 1, "中国农业银行");
        adder.findViewById(R.id.tv_submit).performClick();
        TestBackend.idleUntil(adder::isFinishing);
        JsonObject added = server.store.find("bankCards", "bankCode", "6228480402564890018");
        // bankValue is the stored value of the picked bank, not its row index: row 1 gives 2.
        assertEquals("2", added.get("bankValue").getAsString());
        assertEquals(1, added.get("state").getAsInt());
    }

    @Test
    public void bankCardFormRules() throws Exception {
        java.util.ArrayList<Object> list = new java.util.ArrayList<>();
        Intent open = new Intent(app, AddBankActivity.class).putExtra("list", list);
        AddBankActivity adder = Robolectric.buildActivity(AddBankActivity.class, open).setup().get();
        ((EditText) adder.findViewById(R.id.et_account_name)).setText("张销售");
        ((EditText) adder.findViewById(R.id.et_bank_card)).setText("622202");
        adder.findViewById(R.id.tv_submit).performClick();
        // A six-digit number fails the 10–25 length rule checked on submit.
        assertEquals("银行卡卡号长度为10-25", ShadowToast.getTextOfLatestToast());
        ((EditText) adder.findViewById(R.id.et_phone)).setText("2380000000");
        adder.findViewById(R.id.countdownBtn).performClick();
        // A ten-digit number starting with 2 is refused as a phone when a code is requested.
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());

        // A wrong SMS code is refused by the server and nothing is stored.
        fillCard(adder, "6228480402564890018", 1, "中国农业银行");
        // fillCard has just typed the real code. Reading it here gives the value to avoid.
        String sent = server.store.sentCodes.get(TestBackend.PHONE);
        ((EditText) adder.findViewById(R.id.et_code)).setText(sent.equals("000000") ? "111111" : "000000");
        adder.findViewById(R.id.tv_submit).performClick();
        TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(adder.isFinishing());
        // Nothing is stored for the card after the refusal.
        assertNull(server.store.find("bankCards", "bankCode", "6228480402564890018"));
    }

    /** Fills the card form: name, number, the bank picked in SelectOpenBankActivity, phone and the SMS code sent to it. */
    private void fillCard(AddBankActivity form, String number, int bankRow, String bankName) throws Exception {
        ((EditText) form.findViewById(R.id.et_account_name)).setText("张销售");
        ((EditText) form.findViewById(R.id.et_bank_card)).setText(number);
        // The bank picker is opened for a result. Its chosen row is fed back with receiveResult
        // before the phone and code are filled in.
        form.findViewById(R.id.ll_bank_name).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectOpenBankActivity select = Robolectric.buildActivity(SelectOpenBankActivity.class, pick).setup().get();
        RecyclerView bankRows = select.findViewById(R.id.rv_bank_list);
        // Once loaded, the bank list holds nine rows. The name check then confirms that bankRow
        // points at the expected bank.
        TestBackend.idleUntil(() -> bankRows.getAdapter().getItemCount() == 9);
        assertEquals(bankName, text(row(bankRows, bankRow), R.id.tv_name));
        row(bankRows, bankRow).performClick();
        // Clicking a bank finishes the picker at once with its result.
        assertTrue(select.isFinishing());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals(bankName, text(form, R.id.tv_bank_name));
        ((EditText) form.findViewById(R.id.et_phone)).setText(TestBackend.PHONE);
        // The old code for this phone is removed first, so the wait below ends only on a newly
        // sent code.
        server.store.sentCodes.remove(TestBackend.PHONE);
        form.findViewById(R.id.countdownBtn).performClick();
        TestBackend.idleUntil(() -> server.store.sentCodes.containsKey(TestBackend.PHONE));
        ((EditText) form.findViewById(R.id.et_code)).setText(server.store.sentCodes.get(TestBackend.PHONE));
    }

    /** Types digits on the app's number pad (keys 1-9, blank, 0, delete). */
    private static void type(ViewGroup pad, String digits) {
        // Maps each digit to a pad child. The digits 1 to 9 are children 0 to 8 through c - '1',
        // and 0 is child 10. So "135790" clicks children 0, 2, 4, 6, 8 and 10. Child 9 (blank) and
        // child 11 (delete) are never pressed.
        for (char c : digits.toCharArray()) pad.getChildAt(c == '0' ? 10 : c - '1').performClick();
    }

    private static String text(Activity a, int id) {
        // Reads the text of the view with this id. The cast throws ClassCastException if the view
        // is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        // Same as the Activity overload, but searches below a given view, such as a list row's
        // itemView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
