/*
 * Drives the after-sale handling screens from start to finish under Robolectric, against the
 * backend started in setUp. Each test first creates a paid order and a return or exchange
 * application through ReturnsFixture. It then walks the list row's inspect button, both inspection
 * screens and recovery of the old serial; an exchange also enters a new serial before approval.
 * The helpers build on one another: inspect lands on the second inspection screen, pick chooses a
 * drop-down entry, and recoverOldSerial uses handInput, invalidReason and save to get one accepted
 * serial onto the recovery screen. Each test ends by reading the backend's records.
 */
package iot.chinamobile.iotchannel.returnsModule;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.returnsModule.ReturnsFixture.PHONE_SN;
import static iot.chinamobile.iotchannel.saleManagerModule.SalesFlow.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import backend.ReturnsEndpoints;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.ApplyActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.ExchangeFinishActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.ExchangeInspectOneActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.ExchangeInspectTwoActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.ExchangeRecoveryActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.InputNewSnCodeActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.InputSnCodeActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.ReturnsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Handling an after-sale from the list: inspect → reasons → recover the old serials → (new serials) → approve. */
@RunWith(RobolectricTestRunner.class)
public class HandleAfterSaleTest {
    /**
     * Recreated for each test; its store holds the orders, serials and after-sales that the final
     * assertions read.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The backend is started before signIn, so sign-in and every later call in the test reach
        // this instance.
        server = TestBackend.start();
        TestBackend.signIn();
    }

    /** Opens the newest after-sale's 检查 button in the 退换货处理 list and confirms the goods meet the conditions. */
    private static ExchangeInspectTwoActivity inspect(String button) throws Exception {
        // setup() takes the list screen through its lifecycle; list(screen, "") then picks the tab
        // that shows every status.
        ReturnsActivity screen = Robolectric.buildActivity(ReturnsActivity.class).setup().get();
        TextView inspect = row(ReturnsFixture.list(screen, ""), 0).itemView.findViewById(R.id.tv_exchange_inspect);
        // The label tells the two kinds apart: a return shows 退货检查 and an exchange shows 换货检查. A
        // row of the wrong kind fails here, before anything is clicked.
        assertEquals(button, inspect.getText().toString());
        inspect.performClick();
        ExchangeInspectOneActivity one = follow(screen, ExchangeInspectOneActivity.class);
        // Takes the branch where the goods meet the conditions; only that branch leads on to the
        // second inspection screen.
        one.findViewById(R.id.btnMeetConditions).performClick();
        return follow(one, ExchangeInspectTwoActivity.class);
    }

    /** Picks an entry of the drop-down the view opens. */
    private static void pick(View spinner, String value) throws Exception {
        // Remembers the popup that was latest before the click, so the wait can tell the newly
        // opened drop-down from one opened by an earlier pick.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        spinner.performClick();
        TestBackend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        RecyclerView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rcv);
        // The loop has no upper bound and ends only when an entry's text equals value, so callers
        // must pass a value the drop-down actually lists.
        for (int i = 0; ; i++) {
            View item = row(items, i).itemView;
            if (value.equals(((TextView) item.findViewById(R.id.tv_content)).getText().toString())) {
                item.performClick();
                return;
            }
        }
    }

    /** Types serials on the hand-input screen the given screen opens for a result, and hands them back. */
    private static void handInput(Activity screen, String serials) {
        screen.findViewById(R.id.tv_hand_code_add).performClick();
        // Robolectric records the launch but does not start the screen, so the hand-input screen
        // is built here from the recorded intent.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        HandInputSnActivity hand = Robolectric.buildActivity(HandInputSnActivity.class, asked.intent).setup().get();
        ((EditText) hand.findViewById(R.id.inputSn)).setText(serials);
        hand.findViewById(R.id.btn_ok).performClick();
        // Delivers the hand-input screen's result code and data to the caller, as onActivityResult
        // would receive them on a device.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(hand).getResultCode(), shadowOf(hand).getResultIntent());
    }

    /** The reason the invalid-serials dialog gives for its first serial, once it shows; closes it. */
    private static String invalidReason() throws Exception {
        // Only a showing dialog that has btnOk counts, so another dialog that happens to be the
        // latest does not end the wait.
        TestBackend.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btnOk) != null;
        });
        Dialog invalid = ShadowDialog.getLatestDialog();
        // Only row 0 is read: when several serials are refused, the reason for the first one is
        // the only one returned.
        String reason = ((TextView) row(invalid.findViewById(R.id.recyclerView), 0).itemView.findViewById(R.id.tvReason)).getText().toString();
        invalid.findViewById(R.id.btnOk).performClick();
        return reason;
    }

    /** Saves the serial screen opened for a result from the given one, and hands its result back. */
    private static void save(Activity from, ShadowActivity.IntentForResult asked, Activity serialScreen) {
        // asked must be the intent recorded when this same serial screen was opened; the result is
        // handed back under that intent.
        serialScreen.findViewById(R.id.btn_preservation).performClick();
        shadowOf(from).receiveResult(asked.intent, shadowOf(serialScreen).getResultCode(), shadowOf(serialScreen).getResultIntent());
    }

    /** Recovers the phone's old serial on the recovery screen (a wrong one first, which the server refuses). */
    private static void recoverOldSerial(ExchangeRecoveryActivity recovery) throws Exception {
        RecyclerView goods = recovery.findViewById(R.id.recycler_exchange_goods);
        View phone = row(goods, 0).itemView;
        // Before any serial is entered, the completion button only shows this toast and stays on
        // the recovery screen.
        recovery.findViewById(R.id.btn_exchange_recovery).performClick();
        assertEquals("请先完成回收商品串码的全部录入", ShadowToast.getTextOfLatestToast());
        phone.findViewById(R.id.tv_look_sn_list).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(recovery).getNextStartedActivityForResult();
        InputSnCodeActivity input = Robolectric.buildActivity(InputSnCodeActivity.class, asked.intent).setup().get();
        RecyclerView entered = input.findViewById(R.id.rv_sn_code);

        // A serial that is not part of this order is refused with 串码不属于该订单商品, and the entered list
        // stays empty.
        handInput(input, "869512060001002");
        assertEquals("串码不属于该订单商品", invalidReason());
        assertEquals(0, entered.getAdapter().getItemCount());

        // PHONE_SN is the serial paidOrder sold, so it is accepted; the wait holds until exactly
        // one serial is listed.
        handInput(input, PHONE_SN);
        TestBackend.idleUntil(() -> entered.getAdapter().getItemCount() == 1);
        save(recovery, asked, input);
        // Once the result is back, the phone row's scanned count reads 1, which is what the
        // completion button's check needs.
        assertEquals("1", ((TextView) row(goods, 0).itemView.findViewById(R.id.tv_sn_scaned)).getText().toString());
    }

    @Test
    public void aReturnIsInspectedRecoveredAndApproved() throws Exception {
        // applied(..., false) files a return; the exchange test passes true.
        String orderId = ReturnsFixture.paidOrder(server);
        JsonObject a = ReturnsFixture.applied(server, orderId, false);

        ExchangeInspectTwoActivity two = inspect("退货检查");
        // Checks run in order: with nothing picked, the reason toast shows first; the resale
        // question is checked only after a reason is picked.
        two.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择退货原因", ShadowToast.getTextOfLatestToast());
        pick(two.findViewById(R.id.tv_reason), "七天无理由退货");
        two.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择是否影响二次销售", ShadowToast.getTextOfLatestToast());
        pick(two.findViewById(R.id.tv_sale_again), "否");
        two.findViewById(R.id.tv_next).performClick();

        // The recovery screen labels its button for the kind of after-sale; for a return it reads
        // 退货回收完成.
        ExchangeRecoveryActivity recovery = follow(two, ExchangeRecoveryActivity.class);
        assertEquals("退货回收完成", ((TextView) recovery.findViewById(R.id.btn_exchange_recovery)).getText().toString());
        recoverOldSerial(recovery);
        // The same button that refused earlier now moves on to the approval screen, because every
        // old serial is entered.
        recovery.findViewById(R.id.btn_exchange_recovery).performClick();

        ApplyActivity apply = follow(recovery, ApplyActivity.class);
        ((EditText) apply.findViewById(R.id.et_msg)).setText("包装完好，已入库");
        apply.findViewById(R.id.btn_ok_and_back).performClick();
        // Waits for both the success toast and the finishing screen; after that, the approval
        // screen's next start is the returns list.
        TestBackend.idleUntil(() -> "退货成功".equals(ShadowToast.getTextOfLatestToast()) && apply.isFinishing());
        assertEquals(ReturnsActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());

        // An approved return is left at status "0", with the picked reason and the typed note
        // stored on the after-sale.
        assertEquals("0", a.get("orderReturnsStatus").getAsString());
        assertEquals("七天无理由退货", a.get("returnReason").getAsString());
        assertEquals("包装完好，已入库", a.get("handleNote").getAsString());
        JsonObject serial = server.store.find("salesSerials", "devsno", PHONE_SN);
        // The returned phone's serial goes to "1", the same value that OrderListTest's cancelled
        // order leaves on its phone.
        assertEquals("1", serial.get("status").getAsString());
        // The order itself keeps "05", the status markPaid gave it in paidOrder.
        assertEquals("05", server.store.find("salesOrders", "orderId", orderId).get("status").getAsString());
        // Refunding is not driven from the UI; markRefunded moves the after-sale from "0" to "4".
        ReturnsEndpoints.markRefunded(server.store, a.get("returnsNo").getAsString());
        assertEquals("4", a.get("orderReturnsStatus").getAsString());
    }

    @Test
    public void anExchangeIsInspectedRecoveredReissuedAndApproved() throws Exception {
        String orderId = ReturnsFixture.paidOrder(server);
        // applied(..., true) files an exchange of the same phone line.
        JsonObject a = ReturnsFixture.applied(server, orderId, true);

        ExchangeInspectTwoActivity two = inspect("换货检查");
        // Both picks are made before the first click on next, so no validation toasts appear in
        // this flow.
        pick(two.findViewById(R.id.tv_reason), "屏幕故障");
        pick(two.findViewById(R.id.tv_sale_again), "是");
        two.findViewById(R.id.tv_next).performClick();

        ExchangeRecoveryActivity recovery = follow(two, ExchangeRecoveryActivity.class);
        recoverOldSerial(recovery);
        recovery.findViewById(R.id.btn_exchange_recovery).performClick();

        // For an exchange, recovery leads to the finish screen for the replacement instead of
        // straight to approval.
        ExchangeFinishActivity finish = follow(recovery, ExchangeFinishActivity.class);
        RecyclerView goods = finish.findViewById(R.id.rvGoodsList);
        TextView stock = row(goods, 0).itemView.findViewById(R.id.tv_can_kun_cun);
        // Stock is loaded asynchronously; the wait holds until the row shows 可用库存 4.
        TestBackend.idleUntil(() -> "可用库存 4".equals(stock.getText().toString()));
        finish.findViewById(R.id.btnExchangeFinish).performClick();
        // As on the recovery screen, finishing is refused until every replacement serial is
        // entered.
        assertEquals("请先完成换新商品串码的全部录入", ShadowToast.getTextOfLatestToast());
        row(goods, 0).itemView.findViewById(R.id.tv_look_sn_list).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(finish).getNextStartedActivityForResult();
        InputNewSnCodeActivity input = Robolectric.buildActivity(InputNewSnCodeActivity.class, asked.intent).setup().get();
        RecyclerView entered = input.findViewById(R.id.rv_sn_code);

        handInput(input, "864133070001001");
        // A serial of another specification is refused with 商品规格不一致.
        assertEquals("商品规格不一致", invalidReason());

        // The serial that recovery refused as not belonging to the order is accepted here as the
        // replacement unit.
        handInput(input, "869512060001002");
        TestBackend.idleUntil(() -> entered.getAdapter().getItemCount() == 1);
        save(finish, asked, input);
        assertEquals("1", ((TextView) row(goods, 0).itemView.findViewById(R.id.tv_product_count1)).getText().toString());
        finish.findViewById(R.id.btnExchangeFinish).performClick();

        ApplyActivity apply = follow(finish, ApplyActivity.class);
        // The approval screen's success text follows the kind; for an exchange it reads 换货成功.
        assertEquals("换货成功", ((TextView) apply.findViewById(R.id.tv_success)).getText().toString());
        apply.findViewById(R.id.btn_ok_and_back).performClick();
        TestBackend.idleUntil(() -> "换货成功".equals(ShadowToast.getTextOfLatestToast()) && apply.isFinishing());

        // An approved exchange ends at "4" with no markRefunded call; a return reaches "4" only
        // after the refund.
        assertEquals("4", a.get("orderReturnsStatus").getAsString());
        assertEquals("屏幕故障", a.get("returnReason").getAsString());
        // The old serial ends at "3". The new one is "2" and tied to the order, and the order's
        // line now carries the new serial.
        assertEquals("3", server.store.find("salesSerials", "devsno", PHONE_SN).get("status").getAsString());
        JsonObject reissued = server.store.find("salesSerials", "devsno", "869512060001002");
        assertEquals("2", reissued.get("status").getAsString());
        assertEquals(orderId, reissued.get("orderId").getAsString());
        JsonObject line = server.store.find("salesOrders", "orderId", orderId).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("869512060001002", line.get("serialNo").getAsString());
    }
}
