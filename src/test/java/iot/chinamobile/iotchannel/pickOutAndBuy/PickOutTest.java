/*
 * Exercises the pick-out purchase flow against the test backend, which setUp starts and signs in
 * to. The first test narrows the catalogue with a two-level category pick and puts one spec of the
 * remaining good in the cart. It fills in the buyer, submits, and checks the stored order and the
 * serial entry screen that follows. The second test enters serials for a seeded order, then checks
 * the stored order, serial and stock records and the pay screen it ends on. Two helpers find the
 * picker's category list and click a row by its shown name.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.saleManagerModule.SalesFlow.returnTo;
import static iot.chinamobile.iotchannel.saleManagerModule.SalesFlow.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.ConfirmOrderActivity;
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.GoodsSnInputActivity;
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.OrderInputSnActivity;
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.OrderSucceedActivity;
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.PickOutBuyActivity;
import iot.chinamobile.iotchannel.saleManagerModule.SalesFlow;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderInputUserInfoActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderPayActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pick-out (Sales tab → 选购下单): catalogue by category, cart, submit; serials for the order, then pay. */
@RunWith(RobolectricTestRunner.class)
public class PickOutTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn();
    }

    @Test
    public void aChargerIsPickedByCategoryPutInTheCartAndOrdered() throws Exception {
        PickOutBuyActivity shop = Robolectric.buildActivity(PickOutBuyActivity.class, new Intent(app, PickOutBuyActivity.class)).setup().get();
        RecyclerView goods = shop.findViewById(R.id.recyclerView_pick_out_product).findViewById(R.id.mRecyclerView);
        row(goods, 0);
        // The 8 goods on sale in the salesman's department, and the list's footer.
        assertEquals(8 + 1, goods.getAdapter().getItemCount());

        // 配件 → 充电器, then 确定.
        shop.findViewById(R.id.tv_goods_type).performClick();
        // The category picker appears inside frag_container after the click, so the wait polls
        // until rvGoodsType can be found there.
        TestBackend.idleUntil(() -> typeList(shop) != null);
        RecyclerView types = typeList(shop);
        clickRowNamed(types, "配件");
        // Choosing 配件 replaces the list with its subcategories. Waiting for a different
        // RecyclerView instance, not merely a non-null one, keeps the next click off the old
        // top-level list.
        TestBackend.idleUntil(() -> typeList(shop) != null && typeList(shop) != types);
        clickRowNamed(typeList(shop), "充电器");
        shop.findViewById(R.id.frag_container).findViewById(R.id.tvSelect).performClick();
        // After 确定 the catalogue reloads. One matching good plus the footer gives a count of 2.
        TestBackend.idleUntil(() -> goods.getAdapter().getItemCount() == 1 + 1);
        RecyclerView.ViewHolder charger = row(goods, 0);
        assertEquals("华为 66W 超级快充充电器", ((TextView) charger.itemView.findViewById(R.id.tv_name)).getText().toString());

        // Its detail opens the spec sheet; one 白色 goes into the cart.
        charger.itemView.findViewById(R.id.cart_counter_view).findViewById(R.id.iv_add).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_to_cart) != null);
        Dialog specs = ShadowDialog.getLatestDialog();
        // rv_multi_specs has one row per spec group, and that row's rlc_spec holds the group's
        // options. Option 0 of the first group is picked before adding to the cart.
        RecyclerView colours = row(specs.findViewById(R.id.rv_multi_specs), 0).itemView.findViewById(R.id.rlc_spec);
        row(colours, 0).itemView.findViewById(R.id.tv_spec_name).performClick();
        specs.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        // The cart count and total must update right after the click, with no idling: one item at
        // ¥149.00.
        assertEquals("1", ((TextView) shop.findViewById(R.id.tv_cart_cnt)).getText().toString());
        assertEquals("¥149.00", ((TextView) shop.findViewById(R.id.tv_total)).getText().toString());

        shop.findViewById(R.id.btn_buy_now).performClick();
        ConfirmOrderActivity confirm = follow(shop, ConfirmOrderActivity.class);
        // Submitting before any buyer info exists is refused with a toast, so this first press
        // only checks that rule.
        confirm.findViewById(R.id.btn_buy_now).performClick();
        assertEquals("请填写客户收获信息后再提交", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.rl_add_userinfo).performClick();
        OrderInputUserInfoActivity buyer = follow(confirm, OrderInputUserInfoActivity.class);
        ((EditText) buyer.findViewById(R.id.et_phone)).setText("13900000002");
        ((EditText) buyer.findViewById(R.id.et_customer_name)).setText("李客户");
        ((RadioButton) buyer.findViewById(R.id.rb_female)).setChecked(true);
        ((EditText) buyer.findViewById(R.id.et_address)).setText("广东省广州市天河区");
        ((EditText) buyer.findViewById(R.id.et_address_detail)).setText("体育西路1号");
        buyer.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous. The wait ends when the buyer screen finishes, and only then does
        // control go back to confirm.
        TestBackend.idleUntil(buyer::isFinishing);
        returnTo(confirm, buyer);
        Thread.sleep(1300);
        confirm.findViewById(R.id.btn_buy_now).performClick();
        // Submitting the order goes to the backend. The wait ends when confirm queues the next
        // screen.
        TestBackend.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        OrderSucceedActivity done = follow(confirm, OrderSucceedActivity.class);

        JsonObject order = SalesFlow.newestOrder(server);
        // The order stored on the backend is checked field by field. setScale(2) renders the pay
        // price with two decimals whatever scale the JSON number had, so 149 and 149.0 both become
        // 149.00.
        assertEquals("choose", order.get("kind").getAsString());
        assertEquals("12", order.get("status").getAsString());
        assertEquals("HW-CHG-66W", order.getAsJsonArray("items").get(0).getAsJsonObject().get("skuId").getAsString());
        assertEquals("149.00", order.get("payPrice").getAsBigDecimal().setScale(2).toPlainString());
        done.findViewById(R.id.enterSnButton).performClick();
        GoodsSnInputActivity serials = follow(done, GoodsSnInputActivity.class);
        // The serial screen names the order line by the good plus the chosen spec, so the 白色
        // picked earlier shows here.
        assertEquals("华为 66W 超级快充充电器 白色", ((TextView) row(serials.findViewById(R.id.rv_sn), 0).itemView.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void serialsAreEnteredForAnOrderWhichThenAwaitsPayment() throws Exception {
        // The list's 串码录入 button on the seeded order (a Mate 60 Pro 12+512G and a charger).
        Intent open = new Intent(app, GoodsSnInputActivity.class).putExtra("intent_data", "SO20241204000004");
        GoodsSnInputActivity entry = Robolectric.buildActivity(GoodsSnInputActivity.class, open).setup().get();
        RecyclerView lines = entry.findViewById(R.id.rv_sn);
        TextView phoneStock = row(lines, 0).itemView.findViewById(R.id.tv_usable_num);
        // The stock text loads asynchronously. Waiting for 可用库存 2/2 makes sure the line data is in
        // before the first submit.
        TestBackend.idleUntil(() -> phoneStock.getText().toString().equals("可用库存 2/2"));
        entry.findViewById(R.id.btn_ok).performClick();
        // Submitting while serials are still missing is refused.
        assertEquals("请录入完后成后提交", ShadowToast.getTextOfLatestToast());

        row(lines, 0).itemView.findViewById(R.id.tv_look_sn_list).performClick();
        OrderInputSnActivity input = follow(entry, OrderInputSnActivity.class);
        input.findViewById(R.id.btn_preservation).performClick();
        // Saving with no serial entered is refused as well.
        assertEquals("请先录入串码!", ShadowToast.getTextOfLatestToast());
        // A 12+256G serial does not match the ordered 12+512G; the 12+512G one is taken.
        SalesFlow.enterByHand(input, "869512060001002,869512060002001", 1);
        input.findViewById(R.id.btn_preservation).performClick();
        returnTo(entry, input);

        Thread.sleep(1300);
        entry.findViewById(R.id.btn_ok).performClick();
        TestBackend.idleUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
        OrderPayActivity pay = follow(entry, OrderPayActivity.class);
        assertEquals("SO20241204000004", ((TextView) pay.findViewById(R.id.tv_order_id)).getText().toString());

        // Backend state after the submission: the order's status, the serialNo on its first item,
        // the accepted serial's own record, and the charger's batch stock count.
        JsonObject order = server.store.find("salesOrders", "orderId", "SO20241204000004");
        assertEquals("01", order.get("status").getAsString());
        assertEquals("869512060002001", order.getAsJsonArray("items").get(0).getAsJsonObject().get("serialNo").getAsString());
        assertEquals("2", server.store.find("salesSerials", "devsno", "869512060002001").get("status").getAsString());
        assertEquals(19, server.store.find("salesBatchStock", "skuCode", "HW-CHG-66W").get("num").getAsInt());
    }

    /** The category list the picker shows now. */
    private static RecyclerView typeList(PickOutBuyActivity shop) {
        // Looks up rvGoodsType afresh on each call. It returns null while the picker is absent and
        // a new instance once the list is replaced, which is why callers compare instances.
        View container = shop.findViewById(R.id.frag_container);
        return container.findViewById(R.id.rvGoodsType);
    }

    /**
     * Waits until the list has any rows, then scans them in order and clicks the first whose
     * tv_name equals name exactly. If no row matches, for example a list without 配件, it throws an
     * AssertionError.
     */
    private static void clickRowNamed(RecyclerView list, String name) throws InterruptedException {
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i).itemView;
            if (name.equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
