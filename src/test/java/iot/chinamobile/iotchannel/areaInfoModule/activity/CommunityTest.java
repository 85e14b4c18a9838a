/*
 * Drives the community screens from start to end against the test backend. Each test signs in
 * through CustomerSession.begin, opens the list from the 小区信息 tile, and then adds, searches, edits
 * or locates a community through the app's own views. Anything that loads later is waited for with
 * TestBackend.idleUntil, which polls the main looper. Results are checked on screen (rows, toasts,
 * field texts) and in the server's store, read with server.store.find.
 */
package iot.chinamobile.iotchannel.areaInfoModule.activity;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.awaitDialog;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.awaitRows;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.clickRow;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.clickText;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.find;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.idle;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.openFound;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.pickBySearch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.areaInfoModule.CustomerSession;
import iot.chinamobile.iotchannel.widget.SmartRecyclerView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Communities: the 小区信息 tile's list, search, view, edit, and adding one with the pickers. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Kept from setUp so that tests can read what the app saved in the backend's store, not only
     * what the screen shows.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = CustomerSession.begin();
    }

    @Test
    public void addsACommunityWithRegionOrgAndSalesPersonPickers() throws Exception {
        AreaInfoActivity list = CustomerSession.openTile("小区信息", AreaInfoActivity.class);
        SmartRecyclerView rows = list.findViewById(R.id.recyclerView);
        // The org selector shows the signed-in user's hall before any rows are checked.
        assertEquals("广州天河营业厅", ((TextView) list.findViewById(R.id.tv_select_org)).getText().toString());
        // Newest first, and only the communities under the user's own department.
        assertEquals(Arrays.asList("天河体育中心小区", "骏景花园", "天河花园小区"), awaitRows(rows, 3, R.id.tv_area_title));

        // iv_apply_for opens a blank form, so its action button reads 保存. An existing community
        // opens with 修改 instead (see the search-and-edit test).
        list.findViewById(R.id.iv_apply_for).performClick();
        AreaInfoEditActivity edit = follow(list, AreaInfoEditActivity.class);
        assertEquals("保存", ((TextView) edit.findViewById(R.id.tv_removeAll)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_communityName)).setText("天河新村");
        ((EditText) edit.findViewById(R.id.edt_input_detailAddress)).setText("天河路100号");
        ((EditText) edit.findViewById(R.id.edt_new_buildCount)).setText("8");

        // Region picker: province, city and district, each level loaded from the server.
        edit.findViewById(R.id.tv_city).performClick();
        // awaitDialog polls until ShadowDialog's latest dialog is showing. All three region levels
        // appear in one RecyclerView, which is found by type in the dialog's decor view.
        Dialog region = awaitDialog();
        RecyclerView levels = find(region.getWindow().getDecorView(), RecyclerView.class);
        // clickText waits until a row shows the text. Each call therefore also waits for the next
        // level to arrive from the server before tapping.
        clickText(levels, "广东省");
        clickText(levels, "广州市");
        clickText(levels, "天河区");
        // The three chosen names come back into the field joined by single spaces.
        assertEquals("广东省 广州市 天河区", ((TextView) edit.findViewById(R.id.tv_city)).getText().toString());

        // Org picker: open the user's department and pick one of its halls.
        edit.findViewById(R.id.tv_org).performClick();
        Dialog orgs = awaitDialog();
        ListView tree = orgs.findViewById(R.id.list_org);
        // The tree starts with one node. Tapping that node's text loads its children, after which
        // the ListView holds two rows. idle() lets the rows bind before the first one's text is
        // read.
        TestBackend.idleUntil(() -> tree.getChildCount() == 1);
        tree.getChildAt(0).findViewById(R.id.tv).performClick();
        TestBackend.idleUntil(() -> tree.getChildCount() == 2);
        idle();
        assertEquals("天河体育中心营业部", ((TextView) tree.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        // iv_selected marks the row and tv_selected confirms the choice. Only after both steps
        // does the form's org field change.
        tree.getChildAt(0).findViewById(R.id.iv_selected).performClick();
        idle();
        orgs.findViewById(R.id.tv_selected).performClick();
        assertEquals("天河体育中心营业部", ((TextView) edit.findViewById(R.id.tv_org)).getText().toString());

        // Sales person picker: the city's serving staff, searched by name.
        edit.findViewById(R.id.edt_select_employee).performClick();
        // pickBySearch waits for the picker's 4 rows, searches for the name, expects exactly one
        // hit and picks it. It then confirms and passes the picker's result back to the form with
        // receiveResult.
        pickBySearch(edit, SearchSalePersonActivity.class, 4, "李营销");
        assertEquals("李营销", ((TextView) edit.findViewById(R.id.edt_select_employee)).getText().toString());

        edit.findViewById(R.id.tv_removeAll).performClick();
        // Saving goes through the server, and the form only finishes once the save is done.
        // Waiting for isFinishing means the toast and the store hold the outcome before they are
        // read.
        TestBackend.idleUntil(edit::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The new record is looked up by its name. Each field should match what the form set: the
        // district, the department from the org picker, the sales person, the building count
        // stored as the number 8 from the text "8", and the signed-in user as creator.
        JsonObject added = server.store.find("communities", "communityName", "天河新村");
        assertEquals("天河区", added.get("regionName").getAsString());
        assertEquals("D44010001", added.get("deptCode").getAsString());
        assertEquals("李营销", added.get("saleManagerName").getAsString());
        assertEquals(8, added.get("buildingCount").getAsInt());
        assertEquals("张销售", added.get("createName").getAsString());
    }

    @Test
    public void viewsAndEditsACommunityFoundBySearch() throws Exception {
        AreaInfoActivity list = CustomerSession.openTile("小区信息", AreaInfoActivity.class);
        awaitRows(list.findViewById(R.id.recyclerView), 3, R.id.tv_area_title);
        list.findViewById(R.id.iv_action_option).performClick();
        SearchAreaActivity search = follow(list, SearchAreaActivity.class);
        // openFound types 骏景, expects the one row 骏景花园 and opens it in the form.
        AreaInfoEditActivity edit = openFound(search, "骏景", "骏景花园", AreaInfoEditActivity.class);
        EditText name = edit.findViewById(R.id.edt_communityName);
        // The existing community's fields load after the form opens, so the test waits for the
        // name before comparing fields.
        TestBackend.idleUntil(() -> name.getText().length() > 0);
        assertEquals("骏景花园", name.getText().toString());
        assertEquals("中山大道西89号", ((EditText) edit.findViewById(R.id.edt_input_detailAddress)).getText().toString());
        assertEquals("修改", ((TextView) edit.findViewById(R.id.tv_removeAll)).getText().toString());

        edit.findViewById(R.id.tv_removeAll).performClick();
        assertEquals("保存", ((TextView) edit.findViewById(R.id.tv_removeAll)).getText().toString());
        ((EditText) edit.findViewById(R.id.edt_input_remark)).setText("二期已交付");
        ((EditText) edit.findViewById(R.id.edt_new_buildCount)).setText("24");
        edit.findViewById(R.id.tv_removeAll).performClick();
        TestBackend.idleUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // C2 is the record opened from the search; the last test reads its name as 骏景花园.
        // updateName should record the signed-in user who saved the change.
        JsonObject c2 = server.store.find("communities", "communityId", "C2");
        assertEquals("二期已交付", c2.get("remarks").getAsString());
        assertEquals(24, c2.get("buildingCount").getAsInt());
        assertEquals("张销售", c2.get("updateName").getAsString());
    }

    @Test
    public void locatingNeedsTheLocationServiceAndAskForManualEntryWithoutANamedAddress() throws Exception {
        AreaInfoActivity list = CustomerSession.openTile("小区信息", AreaInfoActivity.class);
        list.findViewById(R.id.iv_apply_for).performClick();
        AreaInfoEditActivity add = follow(list, AreaInfoEditActivity.class);
        LocationManager lm = (LocationManager) add.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // This disables the network provider on the app context's LocationManager only. Tapping
        // locate then shows the dialog asking for location services to be turned on.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        add.findViewById(R.id.iv_location).performClick();
        Dialog off = awaitDialog();
        assertEquals("该功能需要开启GPS位置服务", ((TextView) off.findViewById(android.R.id.message)).getText().toString());
        off.dismiss();

        // A fix whose street the device cannot name leaves the address to be typed in.
        CustomerSession.placeDevice(23.1375, 113.3265);
        // placeDevice turns the provider back on and sets a fix. This class configures no
        // NamedPlaceGeocoder shadow, so no names are given for the fix, and the test expects the
        // failure toast with the address left empty.
        add.findViewById(R.id.iv_location).performClick();
        TestBackend.idleUntil(() -> "定位失败：建议重试或者手动填写".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) add.findViewById(R.id.edt_input_detailAddress)).getText().toString());
    }

    @Test
    public void formRulesAndServerRefusals() throws Exception {
        AreaInfoActivity list = CustomerSession.openTile("小区信息", AreaInfoActivity.class);
        awaitRows(list.findViewById(R.id.recyclerView), 3, R.id.tv_area_title);
        list.findViewById(R.id.iv_apply_for).performClick();
        AreaInfoEditActivity add = follow(list, AreaInfoEditActivity.class);
        // The checks run in order: the name first, then the region. Each tap shows only the first
        // missing item, and these toasts appear at once without waiting on the server.
        add.findViewById(R.id.tv_removeAll).performClick();
        assertEquals("请输入小区名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edt_communityName)).setText("天河新村");
        add.findViewById(R.id.tv_removeAll).performClick();
        assertEquals("未选择所在省/市/区", ShadowToast.getTextOfLatestToast());

        // Renaming a community to the name another one of the same department holds is refused.
        clickRow(list.findViewById(R.id.recyclerView), 1);
        // Row 1 is 骏景花园, the second row in the newest-first order the first test asserts. Opening
        // a row starts the same edit form in view mode.
        AreaInfoEditActivity edit = follow(list, AreaInfoEditActivity.class);
        EditText name = edit.findViewById(R.id.edt_communityName);
        TestBackend.idleUntil(() -> name.getText().length() > 0);
        // This tap only enters editing. The rename is saved by the next tap.
        edit.findViewById(R.id.tv_removeAll).performClick();
        name.setText("天河花园小区");
        edit.findViewById(R.id.tv_removeAll).performClick();
        // The server refuses a name another community in the same department already holds. The
        // form stays open, and the store still has the old name.
        TestBackend.idleUntil(() -> "该机构下已有同名小区".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!edit.isFinishing());
        assertEquals("骏景花园", server.store.find("communities", "communityId", "C2").get("communityName").getAsString());
    }
}
