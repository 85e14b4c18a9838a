/*
 * Drives the after-sale application flow against the test backend: the order detail opens the type
 * screen, which shows the return and exchange windows, then a goods screen where at least one item
 * must be picked and confirmed, and a reason screen that submits. Each test checks the after-sale
 * record the backend stored and the order's status, not only what the screens show. typeScreen
 * opens the type screen straight from an order id for tests that skip the order detail. The last
 * test covers refusals: closed windows, an unpaid order, and a second submit for an order already
 * in after-sale.
 */
package iot.chinamobile.iotchannel.returnsModule;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.saleManagerModule.SalesFlow.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.returnsModule.activity.OderReasonActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.OrderAfterSaleActivity;
import iot.chinamobile.iotchannel.returnsModule.activity.OrderGoodsInfoActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderDetailActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderManageActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying for a return or an exchange from a paid order: order detail → 售后 → type → goods → remark. */
@RunWith(RobolectricTestRunner.class)
public class ApplyAfterSaleTest {
    /**
     * Replaced in setUp; tests read its store for the created after-sale and the order status.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.signIn();
    }

    /** The after-sale type screen as the order detail opens it. */
    private static OrderAfterSaleActivity typeScreen(String orderId) throws Exception {
        // Clears earlier toasts so the wait below ends only on a toast raised by this screen, not
        // on one left from a previous step.
        ShadowToast.reset();
        // The sub-order id is the order id with "01" appended, the form this screen is opened
        // with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAfterSaleActivity.class)
                .putExtra("orderid", orderId).putExtra("ordersubid", orderId + "01");
        OrderAfterSaleActivity type = Robolectric.buildActivity(OrderAfterSaleActivity.class, intent).setup().get();
        TextView returnDay = type.findViewById(R.id.tv_return_day);
        // Waits for either outcome: the window text for an order that may apply, or a toast when
        // the server refuses, as for the unpaid order later.
        TestBackend.idleUntil(() -> returnDay.getText().length() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return type;
    }

    @Test
    public void aReturnIsAppliedForFromTheOrderDetail() throws Exception {
        String orderId = ReturnsFixture.paidOrder(server);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("intent_data", orderId)).setup().get();
        TextView afterSale = detail.findViewById(R.id.tv_fuhuo);
        // The 售后 button is shown only after the order detail has loaded, so it is clicked only
        // once visible.
        TestBackend.idleUntil(() -> afterSale.getVisibility() == View.VISIBLE);
        afterSale.performClick();

        OrderAfterSaleActivity type = follow(detail, OrderAfterSaleActivity.class);
        TextView returnDay = type.findViewById(R.id.tv_return_day);
        TestBackend.idleUntil(() -> returnDay.getText().length() > 0);
        // For a freshly paid order both windows are open: 7 days for a return, 15 for an exchange.
        assertEquals("7天内支持退货退款 >", returnDay.getText().toString());
        assertEquals("15天内支持质保换货 >", ((TextView) type.findViewById(R.id.tv_order_day)).getText().toString());
        type.findViewById(R.id.rl_order_return).performClick();

        OrderGoodsInfoActivity goods = follow(type, OrderGoodsInfoActivity.class);
        RecyclerView list = goods.findViewById(R.id.rv_info);
        // A return offers both of the order's goods; the exchange test below gets one row for the
        // same kind of order.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        goods.findViewById(R.id.btn_ok_and_back).performClick();
        // Submitting with no quantity picked only shows a toast and opens nothing.
        assertEquals("请选择要售后商品", ShadowToast.getTextOfLatestToast());
        row(list, 0).itemView.findViewById(R.id.iv_num_increase).performClick();
        goods.findViewById(R.id.btn_ok_and_back).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定申请退货？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_btn_ok).performClick();

        // The confirm leads to the reason screen, where the typed description is sent with the
        // application.
        OderReasonActivity reason = follow(goods, OderReasonActivity.class);
        ((EditText) reason.findViewById(R.id.reasonEdit)).setText("客户不喜欢颜色");
        reason.findViewById(R.id.confirmText).performClick();
        TestBackend.idleUntil(() -> "退货申请提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful submit the reason screen goes on to the order management screen.
        assertEquals(OrderManageActivity.class.getName(), shadowOf(reason).getNextStartedActivity().getComponent().getClassName());

        JsonObject a = ReturnsFixture.newestAfterSale(server);
        assertEquals(orderId, a.get("orderId").getAsString());
        // handleWay 1 marks a return and status 1 a new application; the order moves to 06, which
        // the last test shows blocks another application.
        assertEquals("1", a.get("handleWay").getAsString());
        assertEquals("1", a.get("orderReturnsStatus").getAsString());
        assertEquals("客户不喜欢颜色", a.get("returnsDesc").getAsString());
        assertEquals(1, a.getAsJsonArray("items").size());
        // The stored item is the first row's, whose id is the order id with "001" appended.
        assertEquals(orderId + "001", a.getAsJsonArray("items").get(0).getAsJsonObject().get("orderItemId").getAsString());
        assertEquals("06", server.store.find("salesOrders", "orderId", orderId).get("status").getAsString());
    }

    @Test
    public void anExchangeOffersOnlySerialGoods() throws Exception {
        String orderId = ReturnsFixture.paidOrder(server);
        OrderAfterSaleActivity type = typeScreen(orderId);
        type.findViewById(R.id.rl_order_exchange).performClick();

        OrderGoodsInfoActivity goods = follow(type, OrderGoodsInfoActivity.class);
        RecyclerView list = goods.findViewById(R.id.rv_info);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Only one of the order's goods is offered for exchange.
        assertEquals(1, list.getAdapter().getItemCount());
        View plus = row(list, 0).itemView.findViewById(R.id.iv_num_increase);
        // Two clicks still show 1, so this row cannot go above one unit.
        plus.performClick();
        plus.performClick();
        assertEquals("1", ((TextView) row(list, 0).itemView.findViewById(R.id.tv_num)).getText().toString());
        goods.findViewById(R.id.btn_ok_and_back).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定申请换货？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_btn_ok).performClick();

        OderReasonActivity reason = follow(goods, OderReasonActivity.class);
        // No reason is typed; the exchange is still accepted.
        reason.findViewById(R.id.confirmText).performClick();
        TestBackend.idleUntil(() -> "换货申请提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject a = ReturnsFixture.newestAfterSale(server);
        // handleWay 2 marks an exchange, with one unit of the single offered SKU.
        assertEquals("2", a.get("handleWay").getAsString());
        assertEquals(1, a.get("itemReturnCount").getAsInt());
        assertEquals("HW-M60P-GN-256", a.getAsJsonArray("items").get(0).getAsJsonObject().get("skuId").getAsString());
    }

    @Test
    public void closedWindowsAndOrdersInAfterSaleAreRefused() throws Exception {
        // Paid in 2024: both windows closed; the rows say so and lead nowhere.
        OrderAfterSaleActivity old = typeScreen("SO20241201000001");
        assertEquals("已超出规定的退货时间", ((TextView) old.findViewById(R.id.tv_return_day)).getText().toString());
        assertEquals("已超出规定的换货时间", ((TextView) old.findViewById(R.id.tv_order_day)).getText().toString());
        old.findViewById(R.id.rl_order_return).performClick();
        // With the window closed, the row's click starts no screen.
        assertNull(shadowOf(old).getNextStartedActivity());

        // Not paid yet: the server refuses and says why.
        typeScreen("SO20241202000002");
        assertEquals("订单待收款，不能申请售后", ShadowToast.getTextOfLatestToast());

        // A second submit of the same return (e.g. after going back) is refused: the order is in after-sale.
        String orderId = ReturnsFixture.paidOrder(server);
        OrderAfterSaleActivity type = typeScreen(orderId);
        type.findViewById(R.id.rl_order_return).performClick();
        OrderGoodsInfoActivity goods = follow(type, OrderGoodsInfoActivity.class);
        RecyclerView list = goods.findViewById(R.id.rv_info);
        row(list, 1).itemView.findViewById(R.id.iv_num_increase).performClick();
        goods.findViewById(R.id.btn_ok_and_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_ok).performClick();
        // getNextStartedActivity takes the reason intent off the queue; it is kept to build the
        // same reason screen twice.
        Intent reasonIntent = shadowOf(goods).getNextStartedActivity();
        int before = server.store.table("salesAfterSales").size();
        // Submits the same application twice; the toast is reset on each pass so each wait ends on
        // that pass's reply, not the previous one.
        for (int i = 0; i < 2; i++) {
            OderReasonActivity reason = Robolectric.buildActivity(OderReasonActivity.class, reasonIntent).setup().get();
            ShadowToast.reset();
            reason.findViewById(R.id.confirmText).performClick();
            TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals("订单售后中，不能申请售后", ShadowToast.getTextOfLatestToast());
        // Only the first submit stored a record; the second was refused because the order was
        // already in after-sale.
        assertEquals(before + 1, server.store.table("salesAfterSales").size());
    }
}
