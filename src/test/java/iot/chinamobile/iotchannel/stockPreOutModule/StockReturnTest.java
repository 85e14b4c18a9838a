/*
 * Drives the return screens of the stock module under Robolectric against a local backend,
 * checking the stockReturns and stockDevices tables after each action. Tests open the return list
 * for the Tianhe warehouse and build each next activity from the intent the current one started.
 * Loads, dialogs and toasts are awaited through TestBackend.idleUntil. Submitting a return clears
 * the holder of the sellable serial and sets the faulty one to status 3. Revoking it gives the
 * sellable serial back to the employee. Two seeded returns set the row counts used throughout.
 */
package iot.chinamobile.iotchannel.stockPreOutModule;

import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.clickInDialog;
import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.clickRow;
import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.ReturnApplyActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.ReturnDetailActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.ReturnListActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.ReturnSearchActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Returns (领用返还): inventory tab → 领用返还 tile with the chosen warehouse → ReturnListActivity. */
@RunWith(RobolectricTestRunner.class)
public class StockReturnTest {
    /**
     * Set in setUp; the assertions compare its store tables.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        TestBackend.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Takes the expected row count because one test reopens the list after adding a third return.
     */
    private ReturnListActivity openList(int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnListActivity.class).putExtra("intent_data", StockUi.tianhe());
        ReturnListActivity list = Robolectric.buildActivity(ReturnListActivity.class, intent).setup().get();
        RecyclerView rv = StockUi.list(list.getWindow().getDecorView(), R.id.iv_list);
        // Waits for exactly that many rows, so a following click on any of them finds a laid-out
        // row.
        TestBackend.idleUntil(() -> TestBackend.rowsOf(rv) == rows);
        return list;
    }

    /**
     * Looks up a device by serial; reading it after an action shows the server's changes.
     */
    private JsonObject device(String sn) {
        return server.store.find("stockDevices", "devsno", sn);
    }

    @Test
    public void returnByScanThenDetailAndRevoke() throws Exception {
        ReturnListActivity list = openList(2);
        list.findViewById(R.id.tv_complete).performClick();
        clickInDialog(R.id.tv_code); // 串码管理商品
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ReturnApplyActivity.class.getName(), next.getComponent().getClassName());

        ReturnApplyActivity apply = Robolectric.buildActivity(ReturnApplyActivity.class, next).setup().get();
        apply.findViewById(R.id.btnWriting).performClick();
        scan(apply, "867101120001101,868203330001103"); // 李娜's: one sellable, one faulty
        RecyclerView good = apply.findViewById(R.id.recyclerReturn);
        RecyclerView bad = apply.findViewById(R.id.recyclerNoReturn);
        // The screen splits the two serials into a sellable list and a faulty list, one row each.
        TestBackend.idleUntil(() -> good.getAdapter().getItemCount() == 1 && bad.getAdapter().getItemCount() == 1);
        // The receiver field shows the holder of the scanned serials without any employee being
        // chosen.
        assertEquals("李娜", ((TextView) apply.findViewById(R.id.tvReceiver)).getText().toString());
        apply.findViewById(R.id.btnOk).performClick();
        // Two returns are seeded, so a third row in stockReturns means the submission arrived.
        TestBackend.idleUntil(() -> server.store.table("stockReturns").size() == 3);
        // The sellable serial loses its holder and goes back to status 1; the faulty serial is set
        // to 3.
        assertEquals("", device("867101120001101").get("holderId").getAsString());
        assertEquals("1", device("867101120001101").get("status").getAsString());
        assertEquals("3", device("868203330001103").get("status").getAsString());
        StockUi.awaitDialog("返还成功");
        clickInDialog(R.id.tv_btn_ok);
        assertTrue(apply.isFinishing());

        // Reopened expecting 3 rows; with newest first, the new return is row 0.
        list = openList(3);
        clickRow(StockUi.list(list.getWindow().getDecorView(), R.id.iv_list), 0); // the new return, newest first
        ReturnDetailActivity detail = Robolectric.buildActivity(ReturnDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView sellable = detail.findViewById(R.id.sellableList);
        RecyclerView unsellable = detail.findViewById(R.id.unsellableList);
        // The detail splits the return's lines into sellable and unsellable lists, one row each.
        TestBackend.idleUntil(() -> sellable.getAdapter().getItemCount() == 1 && unsellable.getAdapter().getItemCount() == 1);
        detail.findViewById(R.id.cancelButton).performClick();
        clickInDialog(R.id.tv_btn_ok); // 是否确认撤销返还？
        // The revoke hands the sellable serial back to u1002 with status 7, while the faulty one
        // keeps status 3. The return row at index 2, the new one, gets status 4.
        TestBackend.idleUntil(() -> "u1002".equals(device("867101120001101").get("holderId").getAsString()));
        assertEquals("7", device("867101120001101").get("status").getAsString());
        assertEquals("3", device("868203330001103").get("status").getAsString());
        assertEquals("4", server.store.table("stockReturns").get(2).get("status").getAsString());
    }

    @Test
    public void searchFindsAReturnBySerial() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnSearchActivity.class).putExtra("intent_data", StockUi.tianhe());
        ReturnSearchActivity search = Robolectric.buildActivity(ReturnSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_worker_search)).setText("868203330000003");
        // 868203330000003 belongs to the confirmed return FH20241206160000; exactly one row is
        // expected and clicking it passes that return on.
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView found = StockUi.list(search.getWindow().getDecorView(), R.id.mSmartRecyclerView);
        TestBackend.idleUntil(() -> TestBackend.rowsOf(found) == 1);
        clickRow(found, 0);
        iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean item =
                (iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean) shadowOf(search).getNextStartedActivity().getSerializableExtra("intent_data");
        assertEquals("FH20241206160000", item.getOrderid());
    }

    @Test
    public void refusals() throws Exception {
        // a confirmed return can't be revoked
        ReturnListActivity list = openList(2);
        clickRow(StockUi.list(list.getWindow().getDecorView(), R.id.iv_list), 1); // FH20241206160000, confirmed
        ReturnDetailActivity detail = Robolectric.buildActivity(ReturnDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.cancelButton).performClick();
        clickInDialog(R.id.tv_btn_ok);
        // The refused revoke shows only as a toast carrying the server's message.
        TestBackend.idleUntil(() -> "该返还单已确认，不可撤销".equals(ShadowToast.getTextOfLatestToast()));

        // goods of another employee, or never claimed, are not listed
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnApplyActivity.class).putExtra("intent_data", StockUi.tianhe());
        // The apply screen gets the warehouse as intent_data, as the list passes it.
        ReturnApplyActivity apply = Robolectric.buildActivity(ReturnApplyActivity.class, intent).setup().get();
        RecyclerView good = apply.findViewById(R.id.recyclerReturn);
        apply.findViewById(R.id.btnWriting).performClick();
        // One valid serial goes in first, so the later rejections can be seen to leave the
        // existing row alone.
        scan(apply, "867101120001101");
        TestBackend.idleUntil(() -> good.getAdapter().getItemCount() == 1);
        apply.findViewById(R.id.btnWriting).performClick();
        scan(apply, "867101120001201,867101120000001"); // 王强's, and one still in the warehouse
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView) != null);
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The dialog lists one reason per rejected code, two here, and the sellable list keeps its
        // single row.
        assertEquals(2, reasons.getAdapter().getItemCount());
        assertEquals(1, good.getAdapter().getItemCount());
    }
}
