/*
 * Drives the claim screens of the stock module under Robolectric against a local backend, and the
 * assertions read that backend's store directly. Each test opens the claim list for the Tianhe
 * warehouse with its four seeded rows. It then moves from screen to screen by taking the next
 * started intent from the current activity's shadow and building that activity from it. Server
 * answers arrive asynchronously, so checks on list sizes, dialogs and toasts wait through
 * TestBackend.idleUntil. The expected counts and indices depend on the seeded claims and device
 * serials.
 */
package iot.chinamobile.iotchannel.stockPreOutModule;

import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.clickInDialog;
import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.clickRow;
import static iot.chinamobile.iotchannel.stockPreOutModule.StockUi.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutApplyActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutDetailActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutListActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutOrganListActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutSearchActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Claims (领用分发): inventory tab → 领用分发 tile with the chosen warehouse → PreoutListActivity. */
@RunWith(RobolectricTestRunner.class)
public class StockClaimTest {
    /**
     * Set in setUp. Its store holds the stockClaims and stockDevices tables that the tests read.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test and kept, so the store tables can be read after each action.
        server = TestBackend.start();
        // Called after start, so the login goes to the backend this test uses.
        TestBackend.login(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the claim list with the warehouse as the intent_data extra, then waits for its rows.
     * The wait compares against 4, the number of seeded claims, so callers can click rows 0 to 3
     * as soon as this returns.
     */
    private PreoutListActivity openList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreoutListActivity.class).putExtra("intent_data", StockUi.tianhe());
        PreoutListActivity list = Robolectric.buildActivity(PreoutListActivity.class, intent).setup().get();
        RecyclerView rows = StockUi.list(list.getWindow().getDecorView(), R.id.iv_list);
        // The wait ends only when all four rows have arrived; a click made before the first page
        // lands would find no row.
        TestBackend.idleUntil(() -> TestBackend.rowsOf(rows) == 4);
        return list;
    }

    /**
     * Looks up a device by serial; reading it after an action shows the server's changes to
     * holderId and status.
     */
    private JsonObject device(String sn) {
        return server.store.find("stockDevices", "devsno", sn);
    }

    /**
     * Full claim by serial: pick serial-managed goods, pick an employee, add two serials, submit.
     */
    @Test
    public void claimBySerialScanMovesTheSerialsToThePerson() throws Exception {
        PreoutListActivity list = openList();
        list.findViewById(R.id.tv_complete).performClick();
        clickInDialog(R.id.tv_code); // 串码管理商品
        // getNextStartedActivity consumes the intent, and Robolectric does not start activities by
        // itself, so each screen is built by hand from this intent.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PreoutOrganListActivity.class.getName(), next.getComponent().getClassName());

        PreoutOrganListActivity organ = Robolectric.buildActivity(PreoutOrganListActivity.class, next).setup().get();
        RecyclerView groups = organ.findViewById(R.id.lvEmp);
        // The organisation list loads asynchronously, so the test waits for both groups before
        // clicking group 0.
        TestBackend.idleUntil(() -> groups.getAdapter().getItemCount() == 2);
        clickRow(groups, 0); // 天河营业厅销售组: 张销售, 李娜
        // Employee row 1 of group 0 is the one the apply screen then shows as 李娜(GZ0002).
        clickRow(organ.findViewById(R.id.lv_employees), 1);
        organ.findViewById(R.id.btnStart).performClick();
        next = shadowOf(organ).getNextStartedActivity();
        assertEquals(PreoutApplyActivity.class.getName(), next.getComponent().getClassName());

        PreoutApplyActivity apply = Robolectric.buildActivity(PreoutApplyActivity.class, next).setup().get();
        assertEquals("李娜(GZ0002)", ((TextView) apply.findViewById(R.id.tv_employee)).getText().toString());
        RecyclerView codes = apply.findViewById(R.id.rv_barcode);
        // Hand input opens an activity for result, and scan answers it. The row appears only after
        // an asynchronous step, hence the wait.
        apply.findViewById(R.id.btnWriting).performClick();
        scan(apply, "867101120000001");
        TestBackend.idleUntil(() -> codes.getAdapter().getItemCount() == 1);
        // The second serial goes through the scan button, so both input paths feed the same list.
        apply.findViewById(R.id.btnScan).performClick();
        scan(apply, "868203330000001");
        TestBackend.idleUntil(() -> codes.getAdapter().getItemCount() == 2);
        assertEquals("1", device("867101120000001").get("status").getAsString()); // nothing moves before the claim

        apply.findViewById(R.id.btnOk).performClick();
        // Four claims are seeded, so the claim just submitted is the fifth row, read at index 4.
        TestBackend.idleUntil(() -> server.store.table("stockClaims").size() == 5);
        JsonObject claim = server.store.table("stockClaims").get(4);
        // u1002 is the receiver picked in the organisation list; the new claim starts with status
        // 1.
        assertEquals("u1002", claim.get("receiverid").getAsString());
        assertEquals("1", claim.get("status").getAsString());
        for (String sn : new String[]{"867101120000001", "868203330000001"}) {
            // Each scanned serial is now held by the receiver with status 7, where it was status 1
            // before submitting.
            assertEquals("u1002", device(sn).get("holderId").getAsString());
            assertEquals("7", device(sn).get("status").getAsString());
        }
        // The success dialog appears after the store changes; confirming it finishes the apply
        // screen.
        StockUi.awaitDialog("领用分发成功");
        clickInDialog(R.id.tv_btn_ok);
        assertTrue(apply.isFinishing());
    }

    /**
     * Opens the newest claim, revokes it, then finds a different claim through search.
     */
    @Test
    public void listSearchDetailAndRevokeAPendingClaim() throws Exception {
        PreoutListActivity list = openList();
        RecyclerView rows = StockUi.list(list.getWindow().getDecorView(), R.id.iv_list);
        clickRow(rows, 0); // newest first: LY20241210090000, pending, to 陈静
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PreoutDetailActivity.class.getName(), next.getComponent().getClassName());

        PreoutDetailActivity detail = Robolectric.buildActivity(PreoutDetailActivity.class, next).setup().get();
        RecyclerView lines = detail.findViewById(R.id.sellableList);
        // The detail loads its lines asynchronously; this claim has one serial.
        TestBackend.idleUntil(() -> lines.getAdapter().getItemCount() == 1);
        // The serial is read from the activity's barcode list, so the row does not need to be laid
        // out.
        assertEquals("867101120001401", detail.getBarcodeList().get(0).getDevsno());
        detail.findViewById(R.id.cancelButton).performClick();
        clickInDialog(R.id.tv_btn_ok); // 确认撤销
        JsonObject claim = server.store.find("stockClaims", "orderid", "LY20241210090000");
        // The claim object from the store is polled until the revoke sets its status to 4.
        TestBackend.idleUntil(() -> "4".equals(claim.get("status").getAsString()));
        // The revoke returns the serial to the warehouse: the holder is empty and the status is 1
        // again.
        assertEquals("", device("867101120001401").get("holderId").getAsString());
        assertEquals("1", device("867101120001401").get("status").getAsString());

        // search by a serial of the claim
        Intent searchIntent = new Intent(RuntimeEnvironment.getApplication(), PreoutSearchActivity.class).putExtra("intent_data", StockUi.tianhe());
        // Search opens on its own with the same warehouse. 867101120001102 belongs to the
        // confirmed claim LY20241201093000, not to the one just revoked.
        PreoutSearchActivity search = Robolectric.buildActivity(PreoutSearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.et_worker_search)).setText("867101120001102");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView found = StockUi.list(search.getWindow().getDecorView(), R.id.mSmartRecyclerView);
        TestBackend.idleUntil(() -> TestBackend.rowsOf(found) == 1);
        clickRow(found, 0);
        // Clicking the row starts a detail with the found claim as a serialized PreoutItemBean in
        // intent_data.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals("LY20241201093000", ((iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean)
                opened.getSerializableExtra("intent_data")).getOrderid());
    }

    /**
     * Covers server-side and client-side refusals on claim and apply screens.
     */
    @Test
    public void refusals() throws Exception {
        // a confirmed claim can't be revoked: the server's 402 message is shown
        PreoutListActivity list = openList();
        RecyclerView rows = StockUi.list(list.getWindow().getDecorView(), R.id.iv_list);
        clickRow(rows, 3); // LY20241201093000, confirmed
        PreoutDetailActivity detail = Robolectric.buildActivity(PreoutDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.cancelButton).performClick();
        clickInDialog(R.id.tv_btn_ok);
        // The list is newest first, so row 3 is the oldest of the four seeded claims. The refusal
        // shows only as a toast with the server's message.
        TestBackend.idleUntil(() -> "该领用单已确认，不可撤销".equals(ShadowToast.getTextOfLatestToast()));
        // Status 3 is unchanged, so the refused revoke altered nothing.
        assertEquals("3", server.store.find("stockClaims", "orderid", "LY20241201093000").get("status").getAsString());

        // nothing to submit yet; a serial already claimed or of another warehouse is not added
        Intent applyIntent = new Intent(RuntimeEnvironment.getApplication(), PreoutApplyActivity.class)
                .putExtra("intent_data", new iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean(
                        "u1003", "u1003", "王强", "GZ0003", 0, "W001", 0, "王强", "D440100", "广州天河营业厅", "13800000003"));
        // The apply screen is built directly from an EmployeeBean for u1003, without going through
        // the organisation list.
        PreoutApplyActivity apply = Robolectric.buildActivity(PreoutApplyActivity.class, applyIntent).setup().get();
        // An empty list is refused on the client with a toast, so no wait is needed.
        apply.findViewById(R.id.btnOk).performClick();
        assertEquals("请先添加商品", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.btnWriting).performClick();
        // Three codes arrive in one comma-separated answer. None is added, and the reasons dialog
        // has one row per code, hence 3.
        scan(apply, "867101120001101,867101120009001,000000000000000");
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView) != null);
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(3, reasons.getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) apply.findViewById(R.id.rv_barcode)).getAdapter().getItemCount());
        // The store still counts two devices held by u1003 after the rejected scan.
        List<JsonObject> held = server.store.where("stockDevices", d -> "u1003".equals(d.get("holderId").getAsString()));
        assertEquals(2, held.size());
        // With no rows, the submit button stays disabled.
        assertFalse(apply.findViewById(R.id.btnOk).isEnabled());
    }
}
