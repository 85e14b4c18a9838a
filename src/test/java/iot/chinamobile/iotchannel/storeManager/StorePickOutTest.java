/*
 * Drives the store pick-out flow end to end under Robolectric against the test backend. The flow
 * runs from the catalogue screen through the spec dialog into the cart, then to the confirm
 * screen, the serial-entry screen and the staff picker, and finally to the pay screen. Each screen
 * is reached with follow from the one that started it. The test reads the backend's storeOrders
 * and storeGoods tables to check that the submitted order, its single item and the entered serial
 * are all tied together.
 */
package iot.chinamobile.iotchannel.storeManager;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.saleManagerModule.SalesFlow.returnTo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.areaInfoModule.CustomerSession;
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.OrderInputSnActivity;
import iot.chinamobile.iotchannel.saleManagerModule.SalesFlow;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutOrganListActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StoreConfirmOrderActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderPayActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StorePickOutBuyActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store pick-out (门店 tab → 选购下单 → 零售): goods from the catalogue into the cart, its serial entered, confirm with a guide, submit to collecting. */
@RunWith(RobolectricTestRunner.class)
public class StorePickOutTest {
    /**
     * In-process backend whose store tables the final assertions read directly.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts the test backend and signs in before any screen is built.
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn();
    }

    @Test
    public void pickedGoodsAreOrderedForTheStore() throws Exception {
        // The extras give the sale type plus the code and name of the store the order is placed
        // for.
        Intent intent = new Intent(app, StorePickOutBuyActivity.class)
                .putExtra("sale_type", "零售").putExtra("store_dept", "S4401001").putExtra("store_dept_name", "天河城旗舰店");
        StorePickOutBuyActivity shop = Robolectric.buildActivity(StorePickOutBuyActivity.class, intent).setup().get();
        // Buying with an empty cart is refused with a toast and opens nothing.
        shop.findViewById(R.id.btn_buy_now).performClick();
        assertEquals("请添加商品后在操作", ShadowToast.getTextOfLatestToast());

        ((EditText) shop.findViewById(R.id.edit_search)).setText("华为 Mate");
        shop.findViewById(R.id.tv_search).performClick();
        // Through the SmartRecyclerView: a loading view may stand in the list's place until the answer comes.
        RecyclerView goods = CustomerSession.rows(shop.findViewById(R.id.recyclerView_pick_out_product));
        TestBackend.idleUntil(() -> {
            SalesFlow.wait(20);
            // The search answers asynchronously, so this polls until the adapter holds exactly one
            // product row plus its footer row.
            return goods.getAdapter().getItemCount() == 1 + 1; // and the footer
        });
        SalesFlow.row(goods, 0).itemView.findViewById(R.id.iv_add).performClick();

        // The spec sheet: pick 雅川青 and 12+256G, add one to the cart.
        Dialog specs = ShadowDialog.getLatestDialog();
        RecyclerView rows = specs.findViewById(R.id.rv_multi_specs);
        // The spec sheet has two groups, and tapping the first value in each selects that
        // combination for the cart.
        for (int i = 0; i < 2; i++) {
            RecyclerView values = SalesFlow.row(rows, i).itemView.findViewById(R.id.rlc_spec);
            SalesFlow.row(values, 0).itemView.findViewById(R.id.tv_spec_name).performClick();
        }
        specs.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());

        shop.findViewById(R.id.btn_buy_now).performClick();
        // The cart now holds one item, so buy-now starts the confirm screen instead of showing the
        // empty-cart toast.
        StoreConfirmOrderActivity confirm = follow(shop, StoreConfirmOrderActivity.class);
        // 录入串码: a serial the store holds, by hand.
        SalesFlow.row(confirm.findViewById(R.id.rlv_primary_goods), 0).itemView.findViewById(R.id.tv_look_sn_list).performClick();
        OrderInputSnActivity input = follow(confirm, OrderInputSnActivity.class);
        SalesFlow.enterByHand(input, "860001000000012", 1);
        input.findViewById(R.id.btn_preservation).performClick();
        // Back on the confirm screen once the serial entry screen has saved its one serial.
        returnTo(confirm, input);
        confirm.findViewById(R.id.btn_buy_now).performClick();
        // The serial alone is not enough: submitting without a salesperson is refused before
        // anything is sent.
        assertEquals("请选择销售人员", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.rl_add_sale_emp).performClick();
        PreoutOrganListActivity staff = follow(confirm, PreoutOrganListActivity.class);
        // The staff picker is two lists: the first row of the organisation list, then the first
        // employee in it.
        SalesFlow.row(staff.findViewById(R.id.lvEmp), 0).itemView.performClick();
        SalesFlow.row(staff.findViewById(R.id.lv_employees), 0).itemView.performClick();
        staff.findViewById(R.id.btnStart).performClick();
        returnTo(confirm, staff);

        // The count is taken just before the real submit, so the later check of before + 1 sees
        // only this order.
        int before = server.store.table("storeOrders").size();
        confirm.findViewById(R.id.btn_buy_now).performClick();
        // The submit goes through the backend asynchronously, and the pay screen is only started
        // once it answers, so this waits for that start.
        TestBackend.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        StoreOrderPayActivity pay = follow(confirm, StoreOrderPayActivity.class);
        // The pay screen shows the picked salesperson as name followed by staff code in brackets.
        assertEquals("张销售(GZ0001)", TestBackend.text(pay.getWindow().getDecorView(), R.id.tv_replenishment_persion));
        List<JsonObject> orders = server.store.table("storeOrders");
        assertEquals(before + 1, orders.size());
        // The newest order is the last row of the table.
        JsonObject order = orders.get(orders.size() - 1);
        JsonObject item = order.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("HW-M60P-GN-256", item.get("skuId").getAsString());
        assertEquals("860001000000012", item.get("serialNo").getAsString());
        assertEquals(1, item.get("number").getAsInt());
        // The order carries the employee id of the salesperson chosen on the staff screen.
        assertEquals("u2001", order.get("employeeId").getAsString());
        // The stock row for the entered serial now points at the same orderId, so the serial is
        // bound to this order.
        assertEquals(order.get("orderId"), server.store.find("storeGoods", "barCode", "860001000000012").get("orderId"));
    }
}
