/*
 * Drives the station-transfer screens under Robolectric against a local test backend, and checks
 * both what the UI shows and what the backend store records. Before each test a fresh server
 * starts and a user signs in. Each test then opens BarterActivity and waits with
 * TestBackend.idleUntil for asynchronous loads. It moves on by building the next activity from the
 * intent captured with shadowOf(...).getNextStartedActivity(). Assertions read the stockTransfers,
 * stockDevices and stockBatch tables to confirm status codes, holders and quantities, so they
 * depend on the data the backend seeds.
 */
package iot.chinamobile.iotchannel.stationBarterModule;

import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.clickInDialog;
import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.clickRow;
import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.scan;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.stationBarterModule.activity.BarterActivity;
import iot.chinamobile.iotchannel.stationBarterModule.activity.BarterEmployeeListActivity;
import iot.chinamobile.iotchannel.stationBarterModule.activity.BarterListDetailsActivity;
import iot.chinamobile.iotchannel.stationBarterModule.activity.BarterSearchActivity;
import iot.chinamobile.iotchannel.stationBarterModule.activity.EnterCodeActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.BatchStockTest;
import iot.chinamobile.iotchannel.stockPreOutModule.StockUi;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Station transfers (站内调货): Sales tab → 站内调货 tile → BarterActivity. */
@RunWith(RobolectricTestRunner.class)
public class StationBarterTest {
    /**
     * Replaced before every test, so no store changes leak between tests; the lookup helpers read
     * its store directly.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with the backend returned by start() and a
        // signed-in session.
        server = TestBackend.start();
        TestBackend.signIn();
    }

    private BarterActivity open() {
        // setup() drives the activity through create, start and resume, so its tab fragments
        // attach and begin loading.
        return Robolectric.buildActivity(BarterActivity.class).setup().get();
    }

    /** The list of one tab: "1" my applications, "2" transfers asked of me. */
    private static RecyclerView tab(BarterActivity a, String type) {
        // Matches fragments by the TYPE string in their arguments and skips those without a view
        // yet; null means no matching tab is attached, which callers must tolerate while polling.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments() != null && type.equals(f.getArguments().getString("iot.chinamobile.iotchannel.constants.TYPE"))) {
                return StockUi.list(f.getView(), R.id.smartRecyclerView);
            }
        }
        return null;
    }

    private static boolean listed(BarterActivity a, int mine, int asked) {
        // The null checks come first so idleUntil can poll this before the fragments exist;
        // listed(a, 2, 2) turns true only once both tabs show exactly two rows.
        return tab(a, "1") != null && tab(a, "2") != null && TestBackend.rowsOf(tab(a, "1")) == mine && TestBackend.rowsOf(tab(a, "2")) == asked;
    }

    private JsonObject transfer(String dhid) {
        // Reads the live store row, so calling it again after an action sees the updated status.
        return server.store.find("stockTransfers", "dhid", dhid);
    }

    private JsonObject device(String sn) {
        return server.store.find("stockDevices", "devsno", sn);
    }

    @Test
    public void listsWithBadgeAndApprovingATransferAskedOfMe() throws Exception {
        BarterActivity a = open();
        TestBackend.idleUntil(() -> listed(a, 2, 2));
        // The badge is polled separately because it may appear after the lists have loaded; index
        // 1 is the second tab, the transfers asked of me.
        TestBackend.idleUntil(() -> ((SlidingTabLayout) a.findViewById(R.id.tabSegment)).getMsgView(1).getVisibility() == View.VISIBLE);

        assertEquals("3", TestBackend.text(TestBackend.row(tab(a, "2"), 0), R.id.tv_num)); // 调货数量
        clickRow(tab(a, "2"), 0); // DH20241208113000: 陈静 asks 3 chargers of mine
        // The detail screen is built from the intent the row click started, which carries the
        // chosen order.
        BarterListDetailsActivity detail = Robolectric.buildActivity(BarterListDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TestBackend.idleUntil(() -> ((RecyclerView) detail.findViewById(R.id.rvBarcode)).getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_btn_ok).getVisibility());
        detail.findViewById(R.id.tv_btn_ok).performClick();
        clickInDialog(R.id.tv_btn_ok); // 确定要调货出库?
        // Approval sets status 3; afterwards the batch rows read 5 for the giver u1001 and 3 for
        // the requester u1004.
        TestBackend.idleUntil(() -> transfer("DH20241208113000").get("status").getAsInt() == 3);
        assertEquals(5, BatchStockTest.qty(server, "u1001", "HW-CHG-66W-ST"));
        assertEquals(3, BatchStockTest.qty(server, "u1004", "HW-CHG-66W-ST"));
    }

    @Test
    public void rejectRevokeAndRefusals() throws Exception {
        BarterActivity a = open();
        TestBackend.idleUntil(() -> listed(a, 2, 2));

        clickRow(tab(a, "2"), 1); // DH20241208101500: 李娜 asks my serial 867101120001303
        BarterListDetailsActivity asked = Robolectric.buildActivity(BarterListDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        asked.findViewById(R.id.tv_btn_jj).performClick();
        clickInDialog(R.id.tv_btn_ok); // 确定要拒绝此次申请?
        // Rejecting sets status 2, and the device goes to status "7" with its holder still u1001,
        // so nothing changed hands.
        TestBackend.idleUntil(() -> transfer("DH20241208101500").get("status").getAsInt() == 2);
        assertEquals("7", device("867101120001303").get("status").getAsString());
        assertEquals("u1001", device("867101120001303").get("holderId").getAsString());

        clickRow(tab(a, "1"), 0); // DH20241209090000: my application for 王强's serial
        Intent mine = shadowOf(a).getNextStartedActivity();
        // Both screens load before any action, so the second one still offers revoke after the
        // first has revoked; this is how the server's refusal path is reached.
        BarterListDetailsActivity first = Robolectric.buildActivity(BarterListDetailsActivity.class, mine).setup().get();
        BarterListDetailsActivity stale = Robolectric.buildActivity(BarterListDetailsActivity.class, mine).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_btn_chexiao).getVisibility());
        first.findViewById(R.id.tv_btn_chexiao).performClick();
        clickInDialog(R.id.tv_btn_ok); // 确定撤销调货申请?
        // Revoking sets status 4 and sets the requested device to status "7".
        TestBackend.idleUntil(() -> transfer("DH20241209090000").get("status").getAsInt() == 4);
        assertEquals("7", device("867101120001202").get("status").getAsString());
        // the same order revoked again from a screen opened before: refused by the server
        stale.findViewById(R.id.tv_btn_chexiao).performClick();
        clickInDialog(R.id.tv_btn_ok);
        // The server's refusal text surfaces as a toast; the test waits for that exact message.
        TestBackend.idleUntil(() -> "该调货单已撤销，不可操作".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchByOrderOrSerial() throws Exception {
        BarterActivity a = open();
        // The search field opens a separate search screen instead of taking input here.
        a.findViewById(R.id.etSearch).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BarterSearchActivity.class.getName(), next.getComponent().getClassName());
        BarterSearchActivity search = Robolectric.buildActivity(BarterSearchActivity.class, next).setup().get();
        // Searching with an empty field only shows a prompt toast and starts no query.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入调货单编号或商品串码", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) search.findViewById(R.id.et_worker_search)).setText("867101120001303");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView found = StockUi.list(search.getWindow().getDecorView(), R.id.mSmartRecyclerView);
        // The serial matches exactly one transfer order.
        TestBackend.idleUntil(() -> TestBackend.rowsOf(found) == 1);
        clickRow(found, 0);
        BarterListDetailsActivity detail = Robolectric.buildActivity(BarterListDetailsActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // The approve button is visible only when the found order is one asked of the signed-in
        // user.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_btn_ok).getVisibility()); // asked of me: approve / reject
    }

    @Test
    public void transferByScanningAnotherPersonsSerials() throws Exception {
        BarterActivity a = open();
        a.findViewById(R.id.iv_apply_for).performClick();
        // Picking the serial-managed option in the apply dialog leads to the code-entry screen.
        clickInDialog(R.id.tv_code); // 串码管理商品
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EnterCodeActivity.class.getName(), next.getComponent().getClassName());
        EnterCodeActivity enter = Robolectric.buildActivity(EnterCodeActivity.class, next).setup().get();
        RecyclerView codes = enter.findViewById(R.id.rv_code_list);

        enter.findViewById(R.id.tv_hand_add).performClick();
        // Scanning a serial the user already holds is refused in a dialog, and the code list stays
        // empty.
        scan(enter, "867101120001301"); // my own
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("867101120001301：不能扫描自己的商品",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, codes.getAdapter().getItemCount());

        enter.findViewById(R.id.tv_enter_code_add).performClick();
        // A serial held by another employee is accepted, and the screen shows that holder's name.
        scan(enter, "867101120001201"); // 王强's
        TestBackend.idleUntil(() -> codes.getAdapter().getItemCount() == 1);
        assertEquals("王强", ((TextView) enter.findViewById(R.id.tv_cur_user_name)).getText().toString());
        enter.findViewById(R.id.tv_confirm_initiation).performClick();
        clickInDialog(R.id.tv_btn_ok); // 确定要发起申请?
        StockUi.awaitDialog("成功发起申请");
        // get(4) is the fifth row, the one added after the four transfers listed at the start.
        JsonObject t = server.store.table("stockTransfers").get(4);
        assertEquals("u1003", t.get("receiverid").getAsString());
        assertEquals("u1001", t.get("initiatorid").getAsString());
        // A pending request sets the device to status "5" but leaves its holder unchanged.
        assertEquals("5", device("867101120001201").get("status").getAsString());
        assertEquals("u1003", device("867101120001201").get("holderId").getAsString()); // moves only when 王强 approves
    }

    @Test
    public void transferByQuantity() throws Exception {
        BarterActivity a = open();
        a.findViewById(R.id.iv_apply_for).performClick();
        clickInDialog(R.id.tv_batch); // 批次管理商品
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BarterEmployeeListActivity.class.getName(), next.getComponent().getClassName());
        BarterEmployeeListActivity staff = Robolectric.buildActivity(BarterEmployeeListActivity.class, next).setup().get();
        RecyclerView people = staff.findViewById(R.id.rvEmployees);
        // The staff list includes the signed-in user at row 0, so four rows appear.
        TestBackend.idleUntil(() -> people.getAdapter().getItemCount() == 4);
        clickRow(people, 0); // myself
        staff.findViewById(R.id.btnStart).performClick();
        // Choosing oneself is refused with a toast, and no activity starts.
        assertEquals("不能和自己的调货", ShadowToast.getTextOfLatestToast());
        clickRow(people, 1); // 李娜
        staff.findViewById(R.id.btnStart).performClick();
        BatchGoodsActivity goods = Robolectric.buildActivity(BatchGoodsActivity.class, shadowOf(staff).getNextStartedActivity()).setup().get();
        // The second employee has two goods rows; the test takes 2 units of the first.
        BatchStockTest.takeFirstGoods(goods, 2, 2, "站内调货成功"); // 李娜 holds FreeBuds 4, 流量卡 20
        JsonObject t = server.store.table("stockTransfers").get(4);
        // A quantity transfer is stored with manageStyle "1" and num 2.
        assertEquals("1", t.get("manageStyle").getAsString());
        assertEquals(2, t.get("num").getAsInt());
        assertEquals("u1002", t.get("receiverid").getAsString());
        // The receiver's stock stays at 4 because the transfer still awaits approval.
        assertEquals(4, BatchStockTest.qty(server, "u1002", "HW-FREEBUDS5I-WH")); // moves only when 李娜 approves
    }
}
