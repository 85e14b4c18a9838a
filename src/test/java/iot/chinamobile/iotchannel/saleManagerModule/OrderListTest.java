/*
 * Exercises the orders list screen against the backend's seeded orders. It covers each status
 * tab's rows and their order, search by a serial, the detail screen, cancelling an unpaid order
 * with a reason, and refusing to cancel a paid one. The tests assume the seeded data: five orders
 * with fixed ids, listed newest first. The detail and tab helpers open screens and find lists, and
 * SalesFlow.row waits for each row before it is read.
 */
package iot.chinamobile.iotchannel.saleManagerModule;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.saleManagerModule.activity.CancelOrderReasonActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderCancelResultActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderDetailActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderManageActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderSearchActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import orderlist.OrderListFragment;

/** The orders list (Sales tab → 随销订单): tabs by state, search, detail, cancel with a reason. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    /**
     * Recreated for each test, and read to check order and serial records after the UI changes
     * them.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn();
    }

    @Test
    public void tabsListTheirOrdersAndARowOpensItsDetail() throws Exception {
        // The screen is built from an explicit intent for itself.
        OrderManageActivity manage = Robolectric.buildActivity(OrderManageActivity.class, new Intent(app, OrderManageActivity.class)).setup().get();
        // 全部, 服务中 (12), 待收款 (01), 已完成, 已取消 (09): newest first.
        String[][] expected = {
            {"SO20241204000004", "SO20241203000003", "SO20241202000002", "SO20241201000001", "SO20241120000005"},
            {"SO20241204000004"}, {"SO20241202000002"}, {"SO20241201000001"}, {"SO20241203000003"}};
        // Matched index by index with expected and with the tab positions; the first tab's
        // argument is "all", not a status code.
        String[] status = {"all", "12", "01", "08", "09"};
        // The tabLayout id is on a container, and the TabLayout is its first child.
        TabLayout tabs = (TabLayout) ((ViewGroup) manage.findViewById(R.id.tabLayout)).getChildAt(0);
        for (int t = 0; t < status.length; t++) {
            // Each tab is selected before its list is looked up and read.
            tabs.getTabAt(t).select();
            RecyclerView list = tab(manage, status[t]);
            for (int i = 0; i < expected[t].length; i++) {
                assertEquals(expected[t][i], ((TextView) SalesFlow.row(list, i).itemView.findViewById(R.id.tv_order_id)).getText().toString());
            }
            // The adapter holds the rows plus one footer; for example, the all tab's five orders
            // give a count of 6.
            assertEquals(expected[t].length + 1, list.getAdapter().getItemCount()); // and the footer
        }
        // The 待收款 tab holds one order, SO20241202000002, which the detail below opens.
        RecyclerView.ViewHolder toPay = SalesFlow.row(tab(manage, "01"), 0);
        assertEquals("待收款", ((TextView) toPay.itemView.findViewById(R.id.tv_order_status)).getText().toString());

        toPay.itemView.findViewById(R.id.cv_item).performClick();
        // The row click is expected to start the detail screen, which follow picks up.
        OrderDetailActivity detail = follow(manage, OrderDetailActivity.class);
        TextView name = detail.findViewById(R.id.tv_order_username);
        // The detail loads asynchronously; the wait holds until the buyer's name line has text.
        TestBackend.idleUntil(() -> name.getText().length() > 0);
        assertEquals("姓名：王芳 (13622223333)", name.getText().toString());
        assertEquals("SO20241202000002", ((TextView) detail.findViewById(R.id.tv_order_orderId)).getText().toString());
        assertEquals("¥3999.00", ((TextView) detail.findViewById(R.id.tv_order_realPrice)).getText().toString());
        // The cancel button is visible for this unpaid order, which the cancel test goes on to
        // use.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_order_cancel).getVisibility());
    }

    @Test
    public void searchFindsAnOrderBySerial() throws Exception {
        OrderManageActivity manage = Robolectric.buildActivity(OrderManageActivity.class, new Intent(app, OrderManageActivity.class)).setup().get();
        // The action icon opens the search screen.
        manage.findViewById(R.id.iv_action_option).performClick();
        OrderSearchActivity search = follow(manage, OrderSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("869512060001900");
        search.findViewById(R.id.tv_search).performClick();
        // listIn waits until the results list is attached, which happens once the first answer
        // arrives.
        RecyclerView list = SalesFlow.listIn(search.findViewById(R.id.mSmartRecyclerView));
        assertEquals("SO20241201000001", ((TextView) SalesFlow.row(list, 0).itemView.findViewById(R.id.tv_order_id)).getText().toString());
        // One match plus the footer.
        assertEquals(1 + 1, list.getAdapter().getItemCount()); // and the footer
    }

    @Test
    public void anUnpaidOrderIsCancelledWithAReasonAndItsPhoneGoesBackToStock() throws Exception {
        // Opened directly by intent extra rather than through the list.
        OrderDetailActivity detail = detail("SO20241202000002");
        detail.findViewById(R.id.tv_order_cancel).performClick();
        // Cancelling asks for confirmation in a dialog before the reason screen opens.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_btn_ok).performClick();
        CancelOrderReasonActivity reason = follow(detail, CancelOrderReasonActivity.class);
        ((EditText) reason.findViewById(R.id.et_msg)).setText("客户不想要了");
        reason.findViewById(R.id.btn_ok_and_back).performClick();
        // Submitting the reason is asynchronous; the wait holds until the result screen has been
        // started.
        TestBackend.idleUntil(() -> shadowOf(reason).peekNextStartedActivity() != null);
        follow(reason, OrderCancelResultActivity.class);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());

        JsonObject order = server.store.find("salesOrders", "orderId", "SO20241202000002");
        // The order ends at "09" with the typed reason stored.
        assertEquals("09", order.get("status").getAsString());
        assertEquals("客户不想要了", order.get("cancelReason").getAsString());
        // The order's phone serial goes back to "1".
        assertEquals("1", server.store.find("salesSerials", "devsno", "864133070001900").get("status").getAsString());

        // The detail now shows the cancelled order and its reason.
        OrderDetailActivity again = detail("SO20241202000002");
        // A detail opened afresh shows the cancelled status and the reason.
        assertEquals("已取消", ((TextView) again.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals("客户不想要了", ((TextView) again.findViewById(R.id.tv_order_fail_reason)).getText().toString());
    }

    @Test
    public void aPaidOrderCannotBeCancelled() throws Exception {
        // The reason screen as the list opens it, for an order that was paid meanwhile.
        Intent open = new Intent(app, CancelOrderReasonActivity.class).putExtra("intent_data", "SO20241201000001");
        // The reason screen is built directly, with the paid order SO20241201000001 as
        // intent_data.
        CancelOrderReasonActivity reason = Robolectric.buildActivity(CancelOrderReasonActivity.class, open).setup().get();
        reason.findViewById(R.id.btn_ok_and_back).performClick();
        // The server's refusal arrives asynchronously, so the wait holds for any toast and the
        // message is checked after.
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("订单已完成，不能取消", ShadowToast.getTextOfLatestToast());
        // On refusal the reason screen stays open and the order keeps status "05".
        assertFalse(reason.isFinishing());
        assertEquals("05", server.store.find("salesOrders", "orderId", "SO20241201000001").get("status").getAsString());
    }

    /**
     * Opens the detail for an order id passed as intent_data, and returns it once the order id
     * text shows that the detail has loaded.
     */
    private OrderDetailActivity detail(String orderId) throws Exception {
        Intent open = new Intent(app, OrderDetailActivity.class).putExtra("intent_data", orderId);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        TextView id = detail.findViewById(R.id.tv_order_orderId);
        TestBackend.idleUntil(() -> id.getText().length() > 0);
        return detail;
    }

    /** The list of the tab showing the given state. */
    private static RecyclerView tab(OrderManageActivity manage, String status) throws InterruptedException {
        // Matches OrderListFragment by its "status" argument; if no fragment carries that status,
        // the loop ends in an AssertionError.
        for (Fragment f : manage.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderListFragment && status.equals(f.getArguments().getString("status"))) {
                return SalesFlow.listIn(f.requireView());
            }
        }
        throw new AssertionError("no tab " + status);
    }
}
