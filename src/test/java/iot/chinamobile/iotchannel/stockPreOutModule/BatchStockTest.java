/*
 * Tests batch claims and returns by quantity through a chain of screens: list, option dialog,
 * staff picker, goods list, quantity input, then confirmation. Each step builds the next activity
 * from the intent the previous one started. Results are checked in the stockBatch, stockClaims and
 * stockReturns tables. qty and takeFirstGoods are public static so the station-transfer tests
 * reuse the same goods-to-confirmation flow.
 */
package iot.chinamobile.iotchannel.stockPreOutModule;

import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.clickInDialog;
import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchApplyActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.InputGoodsNumActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutListActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutOrganListActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.ReturnListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Batch claims and returns by quantity: the list's 发起 button → 批次管理商品 → staff → goods → quantities → confirm. */
@RunWith(RobolectricTestRunner.class)
public class BatchStockTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Signs in with the application context before each test, after the fresh server has
        // started.
        TestBackend.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Linear scan returning the first row matching both owner and sku; it returns 0 when no row
     * matches, so a missing row and zero stock look the same.
     */
    public static int qty(BackendServer server, String owner, String sku) {
        for (JsonObject row : server.store.table("stockBatch")) {
            if (owner.equals(row.get("ownerId").getAsString()) && sku.equals(row.get("sku").getAsString())) return row.get("num").getAsInt();
        }
        return 0;
    }

    /** From the staff picker: picks 李娜 and returns the goods screen it opens. */
    private static BatchGoodsActivity pickLiNa(Intent organIntent) throws Exception {
        PreoutOrganListActivity organ = Robolectric.buildActivity(PreoutOrganListActivity.class, organIntent).setup().get();
        RecyclerView groups = organ.findViewById(R.id.lvEmp);
        // Waits for two groups to load, opens the first group, then picks the second employee in
        // its list.
        TestBackend.idleUntil(() -> groups.getAdapter().getItemCount() == 2);
        clickRow(groups, 0);
        clickRow(organ.findViewById(R.id.lv_employees), 1);
        organ.findViewById(R.id.btnStart).performClick();
        Intent next = shadowOf(organ).getNextStartedActivity();
        assertEquals(BatchGoodsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BatchGoodsActivity.class, next).setup().get();
    }

    /** Checks the first goods row, sets its quantity with the plus button and confirms; the screens passed through are closed by the EventBus. */
    public static void takeFirstGoods(BatchGoodsActivity goods, int rows, int count, String done) throws Exception {
        // The list sits inside the window's view tree, so it is found from the decor view.
        RecyclerView list = StockUi.list(goods.getWindow().getDecorView(), R.id.smartRecyclerView);
        TestBackend.idleUntil(() -> TestBackend.rowsOf(list) == rows);
        goods.findViewById(R.id.tv_next).performClick();
        // Pressing next with nothing selected shows a toast and does not advance.
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        StockUi.row(list, 0).findViewById(R.id.rl_batch).performClick();
        goods.findViewById(R.id.tv_next).performClick();
        InputGoodsNumActivity num = Robolectric.buildActivity(InputGoodsNumActivity.class, shadowOf(goods).getNextStartedActivity()).setup().get();
        // With every quantity still unset, next starts no activity, which the null check below
        // confirms.
        num.findViewById(R.id.tv_next).performClick(); // no quantity yet: stays
        assertEquals(null, shadowOf(num).getNextStartedActivity());
        RecyclerView counts = num.findViewById(R.id.rv_goods);
        // Each plus click raises the first row's quantity by one, so count 2 gives a quantity of
        // 2.
        for (int i = 0; i < count; i++) StockUi.row(counts, 0).findViewById(R.id.iv_plus).performClick();
        num.findViewById(R.id.tv_next).performClick();
        BatchApplyActivity apply = Robolectric.buildActivity(BatchApplyActivity.class, shadowOf(num).getNextStartedActivity()).setup().get();
        apply.findViewById(R.id.btnOk).performClick();
        StockUi.awaitDialog(done);
        // Dismissing the success dialog must finish all three screens, which the finishing checks
        // below confirm.
        clickInDialog(R.id.tv_btn_ok);
        assertTrue(apply.isFinishing());
        assertTrue(num.isFinishing());
        assertTrue(goods.isFinishing());
    }

    @Test
    public void batchClaimMovesTheQuantityToThePerson() throws Exception {
        // intent_data carries the object returned by StockUi.tianhe(), which the list screen
        // reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreoutListActivity.class).putExtra("intent_data", StockUi.tianhe());
        PreoutListActivity list = Robolectric.buildActivity(PreoutListActivity.class, intent).setup().get();
        list.findViewById(R.id.tv_complete).performClick();
        clickInDialog(R.id.tv_batch); // 批次管理商品
        BatchGoodsActivity goods = pickLiNa(shadowOf(list).getNextStartedActivity());
        // Taking 2 units lowers W001 from 30 to 28 and raises u1002 from 4 to 6.
        takeFirstGoods(goods, 3, 2, "领用分发成功"); // W001: FreeBuds 30, 66W 50, 流量卡 200
        assertEquals(28, qty(server, "W001", "HW-FREEBUDS5I-WH"));
        assertEquals(6, qty(server, "u1002", "HW-FREEBUDS5I-WH"));
        // get(4) is the fifth claim row, the one this claim added.
        JsonObject claim = server.store.table("stockClaims").get(4);
        // The field name mangerStyle is read exactly as the store spells it; "1" marks a batch
        // claim.
        assertEquals("1", claim.get("mangerStyle").getAsString());
        assertEquals("u1002", claim.get("receiverid").getAsString());
    }

    @Test
    public void batchReturnMovesTheQuantityBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnListActivity.class).putExtra("intent_data", StockUi.tianhe());
        ReturnListActivity list = Robolectric.buildActivity(ReturnListActivity.class, intent).setup().get();
        list.findViewById(R.id.tv_complete).performClick();
        clickInDialog(R.id.tv_batch);
        BatchGoodsActivity goods = pickLiNa(shadowOf(list).getNextStartedActivity());
        // Returning 3 units lowers u1002 from 4 to 1 and raises W001 from 30 to 33, since each
        // test starts on a fresh server.
        takeFirstGoods(goods, 2, 3, "领用返还成功"); // 李娜 holds FreeBuds 4, 流量卡 20
        assertEquals(1, qty(server, "u1002", "HW-FREEBUDS5I-WH"));
        assertEquals(33, qty(server, "W001", "HW-FREEBUDS5I-WH"));
        // get(2) is the third return row, the one this return added.
        assertEquals("u1002", server.store.table("stockReturns").get(2).get("receiverid").getAsString());
    }
}
