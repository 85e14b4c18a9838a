/*
 * Drives the store scan-to-order screens under Robolectric against a local backend whose
 * storeOrders and storeGoods tables the assertions read. A form is opened with the sale type and
 * store extras. Goods are then added by hand input and a guide is picked from the staff list; each
 * helper enters the started screen with follow and brings its result back with returnTo.
 * Submitting creates an order and opens the pay screen. The retail test polls a QR payment until
 * StoreEndpoints.markPaid marks the order paid in the store. The second test checks client
 * refusals and the server's refusal of a serial already taken.
 */
package iot.chinamobile.iotchannel.storeManager;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.saleManagerModule.SalesFlow.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import backend.StoreEndpoints;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.qrcodeModule.activity.HandInputSnActivity;
import iot.chinamobile.iotchannel.saleManagerModule.SalesFlow;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderPaySucceedActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutOrganListActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StoreInputOrderInfoActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderPayActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store scan-to-order (门店 tab → 扫码下单 → 零售/批发): bar codes by hand, guide staff, submit, collect payment by QR. */
@RunWith(RobolectricTestRunner.class)
public class StoreScanOrderTest {
    /**
     * Set in setUp. Its store is read for orders and goods and changed once to mark an order paid.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn();
    }

    /** The scan form with the extras the store tab passes after the sale-method dialog. */
    private StoreInputOrderInfoActivity form(String saleType) {
        // The sale_type value sets the form title, 零售 giving 门店零售 and 批发 giving 门店批发, as the tests
        // assert.
        Intent intent = new Intent(app, StoreInputOrderInfoActivity.class)
                .putExtra("sale_type", saleType).putExtra("store_dept", "S4401001").putExtra("store_dept_name", "天河城旗舰店");
        return Robolectric.buildActivity(StoreInputOrderInfoActivity.class, intent).setup().get();
    }

    /**
     * Opens the hand-input screen, types the comma-separated codes, confirms, and passes the
     * result back to the form. The form adds the codes asynchronously, so callers wait on the
     * goods list afterwards.
     */
    private static void handInput(StoreInputOrderInfoActivity form, String codes) {
        form.findViewById(R.id.btn_hand_input).performClick();
        HandInputSnActivity hand = follow(form, HandInputSnActivity.class);
        ((EditText) hand.findViewById(R.id.inputSn)).setText(codes);
        hand.findViewById(R.id.btn_ok).performClick();
        returnTo(form, hand);
    }

    /**
     * Picks a guide by group row and employee row and returns the choice to the form; for example,
     * 0,1 gives 王导购.
     */
    private static void chooseGuide(StoreInputOrderInfoActivity form, int group, int employee) throws Exception {
        form.findViewById(R.id.rl_add_sale_emp).performClick();
        PreoutOrganListActivity staff = follow(form, PreoutOrganListActivity.class);
        RecyclerView groups = staff.findViewById(R.id.lvEmp);
        SalesFlow.row(groups, group).itemView.performClick();
        SalesFlow.row(staff.findViewById(R.id.lv_employees), employee).itemView.performClick();
        staff.findViewById(R.id.btnStart).performClick();
        returnTo(form, staff);
    }

    /**
     * New orders are appended, so the last row is the newest.
     */
    private JsonObject newestOrder() {
        List<JsonObject> rows = server.store.table("storeOrders");
        return rows.get(rows.size() - 1);
    }

    @Test
    public void retailOrderIsSubmittedAndCollectedByQrCode() throws Exception {
        StoreInputOrderInfoActivity form = form("零售");
        assertEquals("门店零售", ((TextView) form.findViewById(R.id.title)).getText().toString());
        RecyclerView goods = form.findViewById(R.id.rlv_video_info);
        // Adds a phone by serial and an item by bar code; before any discount the total is
        // ¥6648.00.
        handInput(form, "860001000000011,6901443000011");
        TestBackend.idleUntil(() -> goods.getAdapter().getItemCount() == 2);
        assertEquals("¥6648.00", ((TextView) form.findViewById(R.id.tv_order_total_price)).getText().toString());

        // A coupon on the phone: ¥50 off the order.
        SalesFlow.row(goods, 0).itemView.findViewById(R.id.tv_btn).performClick();
        // The coupon dialog appears after an asynchronous load; waiting for rv_discount makes sure
        // row 2 exists before it is clicked.
        TestBackend.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.rv_discount) != null;
        });
        Dialog coupons = ShadowDialog.getLatestDialog();
        coupons.findViewById(R.id.tv_discount_type).performClick();
        SalesFlow.row(coupons.findViewById(R.id.rv_discount), 2).itemView.performClick(); // 终端通用满1000减50元券
        ((EditText) coupons.findViewById(R.id.me_price)).setText("50");
        coupons.findViewById(R.id.tv_btn_ok).performClick();
        // The ¥50 coupon takes the total from 6648.00 to 6598.00 on the client, before submitting.
        assertEquals("¥6598.00", ((TextView) form.findViewById(R.id.tv_order_total_price)).getText().toString());

        chooseGuide(form, 0, 1); // 天河城旗舰店: 李导购, 王导购
        assertEquals("王导购", ((TextView) form.findViewById(R.id.et_sale_emp_name)).getText().toString());

        // The count taken before submitting lets the later check prove that exactly one order was
        // added.
        int before = server.store.table("storeOrders").size();
        form.findViewById(R.id.btn_submit_order).performClick();
        // The pay screen being started marks the end of the submit request.
        TestBackend.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(before + 1, server.store.table("storeOrders").size());
        JsonObject order = newestOrder();
        // A new order has status 01; after payment it becomes 05. The discount and pay price match
        // the form.
        assertEquals("01", order.get("status").getAsString());
        assertEquals("u2002", order.get("employeeId").getAsString());
        assertEquals("6598.00", order.get("payPrice").getAsString());
        assertEquals("50.00", order.get("discount").getAsString());
        // The serial item's status becomes 2 and the bar-coded item's stock drops to 19, so stock
        // is taken at submit, before payment.
        assertEquals("2", server.store.find("storeGoods", "barCode", "860001000000011").get("status").getAsString());
        assertEquals(19, server.store.find("storeGoods", "barCode", "6901443000011").get("stockNum").getAsInt());

        // Collecting by QR: the stand-in answers unpaid until the test's own call marks the order paid.
        StoreOrderPayActivity pay = follow(form, StoreOrderPayActivity.class);
        assertEquals(order.get("orderId").getAsString(), ((TextView) pay.findViewById(R.id.tv_order_number)).getText().toString());
        RecyclerView ways = pay.findViewById(R.id.rvPayWay);
        // The pay ways load asynchronously; there are three, and row 1 is 微信支付.
        TestBackend.idleUntil(() -> ways.getAdapter() != null && ways.getAdapter().getItemCount() == 3);
        SalesFlow.row(ways, 1).itemView.performClick(); // 微信支付
        ImageView qr = pay.findViewById(R.id.iv_pay_code);
        TestBackend.idleUntil(() -> qr.getDrawable() != null);
        // Showing the QR code has made exactly one pay request on the order.
        assertEquals(1, order.getAsJsonArray("payRequests").size());
        // Waiting 4.5 seconds lets the screen poll while the order is unpaid; no next screen opens
        // and the status stays 01.
        SalesFlow.wait(4500);
        TestBackend.idleUntil(() -> true);
        assertNull(shadowOf(pay).peekNextStartedActivity());
        assertEquals("01", order.get("status").getAsString());

        // Once the store marks the order paid, the screen's next poll sees it. Each wait step
        // sleeps 500 ms before checking for the success screen.
        StoreEndpoints.markPaid(server.store, order.get("orderId").getAsString());
        TestBackend.idleUntil(() -> {
            SalesFlow.wait(500);
            return shadowOf(pay).peekNextStartedActivity() != null;
        });
        follow(pay, OrderPaySucceedActivity.class);
        // Paid through WeChat: status 05 and payChannel 02.
        assertEquals("05", order.get("status").getAsString());
        assertEquals("02", order.get("payChannel").getAsString());
    }

    @Test
    public void formRefusesWhatCannotBeSold() throws Exception {
        StoreInputOrderInfoActivity form = form("批发");
        assertEquals("门店批发", ((TextView) form.findViewById(R.id.title)).getText().toString());
        RecyclerView goods = form.findViewById(R.id.rlv_video_info);
        // Off the shelf, pre-occupied, unknown: each stays out of the list; the held one goes in.
        handInput(form, "860001000000014,860001000000013,860009999999999,860002000000021");
        // Of the four codes only the last, 860002000000021, ends up in the list.
        TestBackend.idleUntil(() -> goods.getAdapter().getItemCount() == 1);
        // The same code scanned again is not added twice.
        handInput(form, "860002000000021");
        // The short sleep and idle give the duplicate's lookup time to finish before the count of
        // 1 is checked.
        SalesFlow.wait(200);
        TestBackend.idleUntil(() -> true);
        assertEquals(1, goods.getAdapter().getItemCount());

        form.findViewById(R.id.btn_submit_order).performClick();
        // Without a guide, submit is stopped at once by a toast.
        assertEquals("请选择销售人员", ShadowToast.getTextOfLatestToast());
        chooseGuide(form, 0, 0);
        form.findViewById(R.id.btn_submit_order).performClick();
        // Wholesale also needs customer delivery information, so submit is still refused after a
        // guide is chosen.
        assertEquals("请填写客户收获信息后再提交", ShadowToast.getTextOfLatestToast());

        // Two retail forms hold the same serial: the first submitted takes it, the server refuses the second.
        StoreInputOrderInfoActivity first = form("零售");
        StoreInputOrderInfoActivity second = form("零售");
        // Both forms get the same serial and a guide before either submits, so each passes its own
        // checks.
        for (StoreInputOrderInfoActivity f : new StoreInputOrderInfoActivity[]{first, second}) {
            handInput(f, "860002000000021");
            TestBackend.idleUntil(() -> ((RecyclerView) f.findViewById(R.id.rlv_video_info)).getAdapter().getItemCount() == 1);
            chooseGuide(f, 0, 0);
        }
        first.findViewById(R.id.btn_submit_order).performClick();
        TestBackend.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        follow(first, StoreOrderPayActivity.class);
        int before = server.store.table("storeOrders").size();
        // The server refuses the second submit with a toast, adds no order and opens no pay
        // screen.
        second.findViewById(R.id.btn_submit_order).performClick();
        TestBackend.idleUntil(() -> "串码860002000000021不存在或被预占".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server.store.table("storeOrders").size());
        assertNull(shadowOf(second).peekNextStartedActivity());
    }
}
