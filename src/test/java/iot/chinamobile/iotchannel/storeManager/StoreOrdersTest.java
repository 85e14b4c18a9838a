/*
 * Robolectric tests for the store order screens: they list retail and wholesale orders, search by
 * serial, cancel with a reason, edit that reason, and open after-sale as far as the Flutter page.
 * setUp starts the backend and signs in before any screen is built. orders() opens the manage
 * screen for one sale type and store. Checks read the storeOrders and storeGoods tables, and one
 * test changes an order's state directly through StoreEndpoints while a screen is open.
 */
package iot.chinamobile.iotchannel.storeManager;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import backend.StoreEndpoints;
import com.google.gson.JsonObject;
import io.flutter.embedding.android.FlutterActivity;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.homeModule.activity.MyFlutterActivity;
import iot.chinamobile.iotchannel.saleManagerModule.SalesFlow;
import iot.chinamobile.iotchannel.saleManagerModule.activity.CancelOrderReasonActivity;
import iot.chinamobile.iotchannel.storeManager.activity.SelectAfterSalesProductActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderDetailActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderManageActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderSearchActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store orders (门店 tab → 零售订单/批发订单): list, search, detail, cancel with a reason, after-sale up to the Flutter page. */
@RunWith(RobolectricTestRunner.class)
public class StoreOrdersTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The backend starts before signIn, and every screen in these tests is built after both.
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn();
    }

    private StoreOrderManageActivity orders(String saleType) {
        // sale_type picks retail or wholesale, and store_dept picks the store whose orders are
        // listed.
        Intent intent = new Intent(app, StoreOrderManageActivity.class).putExtra("sale_type", saleType).putExtra("store_dept", "S4401001");
        return Robolectric.buildActivity(StoreOrderManageActivity.class, intent).setup().get();
    }

    private static void okOnLatestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // There is no idle here; the follow that comes after it picks up the screen this
        // confirmation starts.
        d.findViewById(R.id.tv_btn_ok).performClick();
    }

    /** Row i of a list, scrolled into view once the answer arrived. */
    static View row(RecyclerView rv, int i) throws InterruptedException {
        // Delegates to SalesFlow.row, which waits for the list's answer, hence the
        // InterruptedException.
        return SalesFlow.row(rv, i).itemView;
    }

    private JsonObject order(String id) {
        // Reads storeOrders by order id each time it is called, so every check sees the state at
        // that moment.
        return server.store.find("storeOrders", "orderId", id);
    }

    @Test
    public void retailOrdersAreListedSearchedCancelledAndTheReasonEdited() throws Exception {
        StoreOrderManageActivity manage = orders("零售");
        assertEquals("门店零售订单管理", text(manage.getWindow().getDecorView(), R.id.tv_action_title));
        RecyclerView list = SalesFlow.firstTabList(manage);
        // The store's retail orders, newest first: cancelled 0004, paid 0002, to-pay 0001.
        View toPay = row(list, 2);
        // Three orders plus the footer row make four items, so the to-pay order is at index 2.
        assertEquals(3 + 1, list.getAdapter().getItemCount()); // and the footer
        assertEquals("SO202612010001", text(toPay, R.id.tv_order_id));
        assertEquals("待收款", text(toPay, R.id.tv_order_status));

        // Cancel with a reason: the serial it held goes back on hand.
        toPay.findViewById(R.id.tv_order_cancel).performClick();
        // The cancel button first asks for confirmation; only OK leads to the reason screen.
        okOnLatestDialog();
        CancelOrderReasonActivity cancel = follow(manage, CancelOrderReasonActivity.class);
        ((EditText) cancel.findViewById(R.id.et_msg)).setText("顾客暂不需要");
        cancel.findViewById(R.id.btn_ok_and_back).performClick();
        // The reason screen finishes once the backend accepts the cancel.
        TestBackend.idleUntil(cancel::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The status code and the reason are both written to the order.
        assertEquals("09", order("SO202612010001").get("status").getAsString());
        assertEquals("顾客暂不需要", order("SO202612010001").get("cancelReason").getAsString());
        assertEquals("1", server.store.find("storeGoods", "barCode", "860002000000022").get("status").getAsString());

        // Search by the serial, then open the order.
        manage.findViewById(R.id.iv_action_option).performClick();
        StoreOrderSearchActivity search = follow(manage, StoreOrderSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("860002000000022");
        search.findViewById(R.id.tv_search).performClick();
        // The search results replace a loading view, so the list's id only exists once the answer
        // has arrived.
        TestBackend.idleUntil(() -> {
            SalesFlow.wait(20);
            return search.findViewById(R.id.mRecyclerView) != null; // the list takes the loading view's place
        });
        RecyclerView found = search.findViewById(R.id.mRecyclerView);
        View row = row(found, 0);
        // One matching order plus the footer row.
        assertEquals(1 + 1, found.getAdapter().getItemCount());
        assertEquals("已取消", text(row, R.id.tv_order_status));
        row.findViewById(R.id.cv_item).performClick();
        StoreOrderDetailActivity detail = follow(search, StoreOrderDetailActivity.class);
        // The detail loads its order after it opens; the test waits until the status shows the
        // cancellation.
        TestBackend.idleUntil(() -> "已取消".equals(text(detail.getWindow().getDecorView(), R.id.tv_order_status)));
        assertEquals("顾客暂不需要", text(detail.getWindow().getDecorView(), R.id.tv_cancel_reason));

        // The cancel reason is edited on the detail.
        detail.findViewById(R.id.iv_edit_cancel).performClick();
        // The edit dialog's input is the view with id tv_goods_price.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.tv_goods_price)).setText("顾客改买其他颜色");
        edit.findViewById(R.id.tv_btn_ok).performClick();
        TestBackend.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("顾客改买其他颜色", order("SO202612010001").get("cancelReason").getAsString());
        // The new reason reaches both the store and the open detail without reopening it.
        assertEquals("顾客改买其他颜色", text(detail.getWindow().getDecorView(), R.id.tv_cancel_reason));
    }

    @Test
    public void wholesaleListHoldsOnlyWholesaleAndAPaidOrderIsNotCancelled() throws Exception {
        StoreOrderManageActivity manage = orders("批发");
        assertEquals("门店批发订单管理", text(manage.getWindow().getDecorView(), R.id.tv_action_title));
        RecyclerView list = SalesFlow.firstTabList(manage);
        View row = row(list, 0);
        // Only one wholesale order is listed, plus the footer, although the store also has retail
        // orders.
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        assertEquals("SO202612010003", text(row, R.id.tv_order_id));

        // The detail's 取消订单 opens the cancel screen, which is open when the payment comes in: the server refuses.
        row.findViewById(R.id.cv_item).performClick();
        StoreOrderDetailActivity detail = follow(manage, StoreOrderDetailActivity.class);
        TextView cancelButton = detail.findViewById(R.id.tv_pay);
        // The button is hidden until the detail has loaded the order.
        TestBackend.idleUntil(() -> cancelButton.getVisibility() == View.VISIBLE);
        cancelButton.performClick();
        okOnLatestDialog();
        CancelOrderReasonActivity cancel = follow(detail, CancelOrderReasonActivity.class);
        // The order is paid on the server while the cancel screen is open, so the cancel arrives
        // for an order that is already paid.
        StoreEndpoints.markPaid(server.store, "SO202612010003");
        cancel.findViewById(R.id.btn_ok_and_back).performClick();
        TestBackend.idleUntil(() -> "订单已完成，不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // The status markPaid set is left unchanged by the refused cancel.
        assertEquals("05", order("SO202612010003").get("status").getAsString());
    }

    @Test
    public void afterSaleOfAPaidOrderOpensTheFlutterPage() throws Exception {
        // The detail is opened directly with the paid retail order's id, skipping the list.
        Intent intent = new Intent(app, StoreOrderDetailActivity.class).putExtra("intent_data_main_order", "SO202612010002");
        StoreOrderDetailActivity detail = Robolectric.buildActivity(StoreOrderDetailActivity.class, intent).setup().get();
        TextView afterSale = detail.findViewById(R.id.tv_order_after_sail);
        // The after-sale button appears only once the order has loaded.
        TestBackend.idleUntil(() -> afterSale.getVisibility() == View.VISIBLE);
        assertEquals("已完成", text(detail.getWindow().getDecorView(), R.id.tv_order_status));
        assertEquals("申请售后", afterSale.getText().toString());
        afterSale.performClick();

        SelectAfterSalesProductActivity select = follow(detail, SelectAfterSalesProductActivity.class);
        RecyclerView items = select.findViewById(R.id.recyclerView);
        View charger = SalesFlow.row(items, 0).itemView;
        // The paid order has two items; the first one is used.
        assertEquals(2, items.getAdapter().getItemCount());
        charger.findViewById(R.id.applyAfterSaleView).performClick();
        // The after-sale type choice is the dialog that holds dialog_content_rv, and it is awaited
        // until it is shown.
        TestBackend.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_content_rv) != null;
        });
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_rv);
        SalesFlow.row(types, 0).itemView.performClick();

        // Choosing a type starts the Flutter activity with the cached engine's id.
        Intent flutter = shadowOf(select).getNextStartedActivity();
        assertEquals(MyFlutterActivity.class.getName(), flutter.getComponent().getClassName());
        assertEquals("my_engine_id", flutter.getStringExtra(FlutterActivity.EXTRA_CACHED_ENGINE_ID));
        // The Flutter activity is built from that intent, and its page description carries the
        // page name, the item and the signed-in user.
        String page = Robolectric.buildActivity(MyFlutterActivity.class, flutter).setup().get().describePage();
        assertTrue(page, page.startsWith("Flutter page: AfterSalesPage"));
        assertTrue(page, page.contains("SOI1002"));
        assertTrue(page, page.contains("userId = u1001"));
        // The item selection screen finishes after it hands off to Flutter.
        assertTrue(select.isFinishing());
    }
}
