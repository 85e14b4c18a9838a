/*
 * Drives the after-sale list screens under Robolectric against a test backend that is started and
 * signed into before each test. The first test reads the full list and the cancelled tab from
 * existing records, opens a return's detail and its serial numbers, then uses search, which first
 * refuses an empty query. The second test creates a paid order with an applied return through
 * ReturnsFixture and cancels it from its list row through a confirm dialog and a reason screen. It
 * then checks the stored after-sale and order status, and shows that a second cancel of the same
 * record is refused by the server.
 */
package iot.chinamobile.iotchannel.returnsModule;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.TestBackend.text;
import static iot.chinamobile.iotchannel.saleManagerModule.SalesFlow.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.returnsModule.activity.CancelSaleReasonActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.ReturnSearchActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.ReturnsActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.ReturnsDetailsActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.SeeSnCodeActivity;
import iot.chinamobile.iotchannel.widget.TabLayoutView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The after-sale list of the 退换货处理 tile: tabs, search, detail with serials, cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleListTest {
    /**
     * Replaced in setUp before each test; the second test reads its store to see what the cancel
     * changed on the server side.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The backend is started before signIn, and both run before every test, so each test opens
        // its screens after a new start.
        server = TestBackend.start();
        TestBackend.signIn();
    }

    @Test
    public void afterSalesAreListedSearchedAndShown() throws Exception {
        ReturnsActivity screen = Robolectric.buildActivity(ReturnsActivity.class).setup().get();
        // The list is read with an empty filter for the all tab, and with "5" once the pager moves
        // to the cancelled tab.
        RecyclerView all = ReturnsFixture.list(screen, "");
        View first = row(all, 0).itemView;
        // These two rows exist before the test creates anything: a cancelled exchange first, then
        // a return that awaits its refund.
        assertEquals("换货(HH20241205000002)", text(first, R.id.tv_exchange));
        assertEquals("(已取消)", text(first, R.id.tv_exchange_status));
        View second = row(all, 1).itemView;
        assertEquals("退货退款(TH20241125000001)", text(second, R.id.tv_exchange));
        assertEquals("(已退货，待退款)", text(second, R.id.tv_exchange_status));

        // The 已取消 tab holds only the cancelled one.
        ViewPager pager = (ViewPager) ((TabLayoutView) screen.findViewById(R.id.tabLayout)).getChildAt(1);
        // Page 3 is the cancelled tab; its list is filtered by "5", the same status the second
        // test sees written by a cancel.
        pager.setCurrentItem(3);
        RecyclerView cancelled = ReturnsFixture.list(screen, "5");
        assertEquals("换货(HH20241205000002)", text(row(cancelled, 0).itemView, R.id.tv_exchange));

        // Opens the return, not the exchange, so the detail and serial checks below concern the
        // return.
        second.performClick();
        ReturnsDetailsActivity detail = follow(screen, ReturnsDetailsActivity.class);
        TextView returnNo = detail.findViewById(R.id.return_no_text);
        // The detail fills its fields after a backend reply, so the test waits until the number
        // text is set before reading any field.
        TestBackend.idleUntil(() -> returnNo.getText().length() > 0);
        assertEquals("TH20241125000001", returnNo.getText().toString());
        assertEquals("已退货，请联系管理员退款", ((TextView) detail.findViewById(R.id.status_text)).getText().toString());
        assertEquals("¥6499.00", ((TextView) detail.findViewById(R.id.amount_text)).getText().toString());
        assertEquals("七天无理由退货", ((TextView) detail.findViewById(R.id.reason_text)).getText().toString());
        TextView seeSerials = row(detail.findViewById(R.id.goods_recycler), 0).itemView.findViewById(R.id.tv_no_code);
        assertEquals("查看串码", seeSerials.getText().toString());
        seeSerials.performClick();

        SeeSnCodeActivity serials = follow(detail, SeeSnCodeActivity.class);
        // A return has only old serials here: one serial sent back, none issued as new.
        assertEquals("1", ((TextView) serials.findViewById(R.id.tv_old_sn_count)).getText().toString());
        assertEquals("0", ((TextView) serials.findViewById(R.id.tv_new_sn_count)).getText().toString());
        View old = row(serials.findViewById(R.id.rv_old_sn), 0).itemView;
        assertEquals("869512060001800", text(old, R.id.tv_sn_code));
        assertEquals("良品", text(old, R.id.tv_good_status));

        // Search opens from the list screen's action icon, not from the detail.
        screen.findViewById(R.id.iv_action_option).performClick();
        ReturnSearchActivity search = follow(screen, ReturnSearchActivity.class);
        // With nothing typed the search is rejected with a toast instead of running a query.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入服务单编号或串码号", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_worker_search)).setText("869512060001800");
        search.findViewById(R.id.tv_search).performClick();
        TestBackend.idleUntil(() -> search.findViewById(R.id.mRecyclerView) != null);
        RecyclerView found = search.findViewById(R.id.mRecyclerView);
        assertEquals("退货退款(TH20241125000001)", text(row(found, 0).itemView, R.id.tv_exchange));
    }

    @Test
    public void anAfterSaleInHandIsCancelledFromTheList() throws Exception {
        String orderId = ReturnsFixture.paidOrder(server);
        // Later asserts read status and reason from a after the cancel, so they rely on a showing
        // the stored record as the server changed it.
        JsonObject a = ReturnsFixture.applied(server, orderId, false);

        ReturnsActivity screen = Robolectric.buildActivity(ReturnsActivity.class).setup().get();
        // The after-sale made just now is the first row, shown as in progress.
        View first = row(ReturnsFixture.list(screen, ""), 0).itemView;
        assertEquals("退货退款(" + a.get("returnsNo").getAsString() + ")", text(first, R.id.tv_exchange));
        assertEquals("(处理中)", text(first, R.id.tv_exchange_status));
        first.findViewById(R.id.tv_exchange_cancel_after_sale).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定取消售后？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_btn_ok).performClick();

        // Peeking leaves the intent queued, so follow below still opens the reason screen, and the
        // same intent can build a second reason screen afterwards.
        Intent cancelIntent = org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity();
        CancelSaleReasonActivity cancel = follow(screen, CancelSaleReasonActivity.class);
        ((EditText) cancel.findViewById(R.id.et_msg)).setText("客户决定留下");
        cancel.findViewById(R.id.btn_ok_and_back).performClick();
        // The reason screen finishes only after the server accepts the cancel, so waiting on
        // isFinishing waits for the reply.
        TestBackend.idleUntil(cancel::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // A cancel sets the after-sale status to 5, keeps the typed reason, and moves the order to
        // 05.
        assertEquals("5", a.get("orderReturnsStatus").getAsString());
        assertEquals("客户决定留下", a.get("cancelReason").getAsString());
        assertEquals("05", server.store.find("salesOrders", "orderId", orderId).get("status").getAsString());

        // Cancelling it again is refused by the server, and the screen stays.
        CancelSaleReasonActivity again = Robolectric.buildActivity(CancelSaleReasonActivity.class, cancelIntent).setup().get();
        again.findViewById(R.id.btn_ok_and_back).performClick();
        TestBackend.idleUntil(() -> "售后单已取消，不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // On a refusal the reason screen shows the server's message and stays open.
        assertTrue(!again.isFinishing());
    }
}
