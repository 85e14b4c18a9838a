/*
 * Drives the community-customer screens end to end under Robolectric, against a backend that
 * CustomerSession.begin starts before each test and whose store the tests read back to check what
 * was saved. Each test opens the 小区客户 tile's list and waits for its two seeded rows. It then
 * reaches AreaCustomerInfoEditActivity by the add icon or by search, fills or changes fields and
 * taps the save button tv_removeAll. addFormPicking opens the add form and starts its community
 * picker; addFormIn builds on it by also picking a community and checking the field. Each outcome
 * is judged by the latest toast, whether the form finishes, and the rows of the communityUsers
 * table.
 */
package iot.chinamobile.iotchannel.areaInfoModule.activity;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.awaitDialog;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.awaitRows;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.openFound;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.pickBySearch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.areaInfoModule.CustomerSession;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Community customers: the 小区客户 tile's list, search, view, edit, add, and the lookup by phone. */
@RunWith(RobolectricTestRunner.class)
public class CommunityCustomerTest {
    /**
     * Set before every test; the assertions look up the communityUsers table in its store after
     * each save.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test works against the server this call returns and the
        // customers it holds.
        server = CustomerSession.begin();
    }

    /** Opens the add form from the list and taps its community field, which starts the picker. */
    private static AreaCustomerInfoEditActivity addFormPicking(AreaCustomerActivity list) {
        // The add icon starts the edit screen, and follow returns that started screen so its views
        // can be clicked.
        list.findViewById(R.id.iv_add_area).performClick();
        AreaCustomerInfoEditActivity add = follow(list, AreaCustomerInfoEditActivity.class);
        // Tapping the community field is what starts the picker; callers either pick through it or
        // check its retry.
        add.findViewById(R.id.edt_select_area).performClick();
        return add;
    }

    /** Opens the add form from the list and picks the community through its picker. */
    private AreaCustomerInfoEditActivity addFormIn(AreaCustomerActivity list, String community) throws Exception {
        AreaCustomerInfoEditActivity add = addFormPicking(list);
        // The picker lists the communities of the user's city.
        pickBySearch(add, SearchAreaSelectActivity.class, 4, community);
        // The picked name must come back into the community field, because a form with no
        // community is refused with 请选择所在小区.
        assertEquals(community, ((EditText) add.findViewById(R.id.edt_select_area)).getText().toString());
        return add;
    }

    @Test
    public void theCommunityPickerRetriesAFailedLoad() throws Exception {
        // Every test enters through the workbench tile by its label, which yields the list screen.
        AreaCustomerActivity list = CustomerSession.openTile("小区客户", AreaCustomerActivity.class);
        // The shared retry check gets a form whose picker is already started, with the same 4 that
        // addFormIn passes to pickBySearch.
        CustomerSession.pickerRetriesAFailedLoad(addFormPicking(list), SearchAreaSelectActivity.class, 4);
    }

    @Test
    public void addsACustomerToACommunity() throws Exception {
        AreaCustomerActivity list = CustomerSession.openTile("小区客户", AreaCustomerActivity.class);
        // Rows show name and phone joined by two spaces, in the order the backend returns them;
        // awaitRows waits for two rows and reads tv_area_title from each.
        assertEquals(Arrays.asList("林晓燕  13912340002", "黄家明  13912340001"), awaitRows(list.findViewById(R.id.recyclerView), 2, R.id.tv_area_title));

        // The community is picked before any other field is filled, so the form has it when it is
        // saved.
        AreaCustomerInfoEditActivity add = addFormIn(list, "骏景花园");
        ((EditText) add.findViewById(R.id.edt_customer_name)).setText("何志明");
        ((EditText) add.findViewById(R.id.edt_input_phone)).setText("13912340009");
        ((EditText) add.findViewById(R.id.edt_house_number)).setText("8栋0606");
        // This radio choice is what the saved record holds as operators 3, checked below.
        add.findViewById(R.id.rb_china_unicom).performClick();
        // A lone decimal point, which the decimal keypad lets through, saves as no bill.
        ((EditText) add.findViewById(R.id.edt_telephone_bill)).setText(".");
        // On success the form finishes, so idleUntil polls isFinishing until the backend's answer
        // has been handled.
        add.findViewById(R.id.tv_removeAll).performClick();
        TestBackend.idleUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Looked up by the phone typed above; if no row was added this is null and the next line
        // fails.
        JsonObject added = server.store.find("communityUsers", "phone", "13912340009");
        // The lone '.' is stored as a bill of 0.0 rather than failing to save.
        assertEquals(0.0, added.get("telephoneBill").getAsDouble(), 0);
        assertEquals("何志明", added.get("customName").getAsString());
        // Neither the community id nor deptCode was typed; both are checked as the app filled them
        // in from the picked community.
        assertEquals("C2", added.get("communityId").getAsString());
        assertEquals("骏景花园", added.get("communityName").getAsString());
        assertEquals(3, added.get("operators").getAsInt());
        assertEquals("D440100", added.get("deptCode").getAsString());
    }

    @Test
    public void viewsAndEditsACustomerFoundBySearch() throws Exception {
        AreaCustomerActivity list = CustomerSession.openTile("小区客户", AreaCustomerActivity.class);
        awaitRows(list.findViewById(R.id.recyclerView), 2, R.id.tv_area_title);
        // The option icon at the top of the list opens the customer search.
        list.findViewById(R.id.iv_action_option).performClick();
        SearchCustomerActivity search = follow(list, SearchCustomerActivity.class);
        search.findViewById(R.id.tv_search).performClick();
        // An empty keyword is refused with a toast.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        // openFound searches for the keyword, finds the row with the given text and opens it as an
        // edit screen.
        AreaCustomerInfoEditActivity edit = openFound(search, "林", "林晓燕  13912340002", AreaCustomerInfoEditActivity.class);
        EditText name = edit.findViewById(R.id.edt_customer_name);
        // The form's fields are filled from a backend answer, so the test waits for the name
        // before reading any field.
        TestBackend.idleUntil(() -> name.getText().length() > 0);
        assertEquals("林晓燕", name.getText().toString());
        assertEquals("天河花园小区", ((EditText) edit.findViewById(R.id.edt_select_area)).getText().toString());
        assertEquals("5栋0801", ((EditText) edit.findViewById(R.id.edt_house_number)).getText().toString());
        // The same button is tapped twice: once before the house number is changed, then again to
        // save it, as the checks below show.
        edit.findViewById(R.id.tv_removeAll).performClick();
        ((EditText) edit.findViewById(R.id.edt_house_number)).setText("5栋0802");
        edit.findViewById(R.id.tv_removeAll).performClick();
        TestBackend.idleUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The record changed is CU2, the one the search opened; only its houseNumber is checked.
        assertEquals("5栋0802", server.store.find("communityUsers", "id", "CU2").get("houseNumber").getAsString());
    }

    @Test
    public void aPhoneAlreadyInTheCommunityLoadsThatCustomer() throws Exception {
        AreaCustomerActivity list = CustomerSession.openTile("小区客户", AreaCustomerActivity.class);
        awaitRows(list.findViewById(R.id.recyclerView), 2, R.id.tv_area_title);
        // No save tap is needed: entering a phone that already belongs to a customer of this
        // community raises a dialog by itself.
        AreaCustomerInfoEditActivity add = addFormIn(list, "天河花园小区");
        ((EditText) add.findViewById(R.id.edt_input_phone)).setText("13912340001");
        // awaitDialog waits for the dialog that the phone field raised.
        Dialog known = awaitDialog();
        assertEquals("该用户已存在,是否加载?", ((TextView) known.findViewById(R.id.tv_content)).getText().toString());
        // Confirming loads the existing customer into the form, so the name field holds the stored
        // name at once.
        known.findViewById(R.id.tv_btn_ok).performClick();
        EditText name = add.findViewById(R.id.edt_customer_name);
        assertEquals("黄家明", name.getText().toString());
        name.setText("黄家明(业主)");
        // Because a stored customer was loaded, saving updates CU1 (toast 修改成功) instead of adding
        // a row.
        add.findViewById(R.id.tv_removeAll).performClick();
        TestBackend.idleUntil(add::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("黄家明(业主)", server.store.find("communityUsers", "id", "CU1").get("customName").getAsString());
        // Still three rows, so the update added none.
        assertEquals(3, server.store.table("communityUsers").size());
    }

    @Test
    public void formRulesAndADeclinedDuplicateIsRefused() throws Exception {
        AreaCustomerActivity list = CustomerSession.openTile("小区客户", AreaCustomerActivity.class);
        awaitRows(list.findViewById(R.id.recyclerView), 2, R.id.tv_area_title);
        list.findViewById(R.id.iv_add_area).performClick();
        AreaCustomerInfoEditActivity empty = follow(list, AreaCustomerInfoEditActivity.class);
        // A form with nothing picked is refused first on its missing community.
        empty.findViewById(R.id.tv_removeAll).performClick();
        assertEquals("请选择所在小区", ShadowToast.getTextOfLatestToast());

        // A second add form, opened from the same list.
        AreaCustomerInfoEditActivity add = addFormIn(list, "天河花园小区");
        ((EditText) add.findViewById(R.id.edt_customer_name)).setText("黄小明");
        ((EditText) add.findViewById(R.id.edt_input_phone)).setText("1391234000");
        // A phone of only ten digits is refused.
        add.findViewById(R.id.tv_removeAll).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // Declining to load the customer the phone belongs to, then saving, is refused by the server.
        ((EditText) add.findViewById(R.id.edt_input_phone)).setText("13912340001");
        // Cancelling leaves the typed name in the form and loads nothing.
        awaitDialog().findViewById(R.id.tv_btn_cancel).performClick();
        add.findViewById(R.id.tv_removeAll).performClick();
        // The refusal arrives with the backend's answer, so the test polls for its message instead
        // of reading the toast at once.
        TestBackend.idleUntil(() -> "该小区已有此手机号的客户".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save leaves the form open.
        assertFalse(add.isFinishing());
        // Nothing was added: the count is still three and no row carries the typed name.
        assertEquals(3, server.store.table("communityUsers").size());
        assertTrue(server.store.find("communityUsers", "customName", "黄小明") == null);
    }
}
