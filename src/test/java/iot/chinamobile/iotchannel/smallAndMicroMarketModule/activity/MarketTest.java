/*
 * Robolectric tests for the small and micro market screens: the list filtered by organisation,
 * search, view and edit, add with its region, organisation and manager pickers, and a restart with
 * no cached user. Each test gets a fresh backend from CustomerSession.begin, drives the screens,
 * and checks the xwMarkets table. pickOrg drives the organisation tree dialog, which both the add
 * form and the list's filter open.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.awaitDialog;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.awaitRows;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.clickText;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.find;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.idle;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.openFound;
import static iot.chinamobile.iotchannel.areaInfoModule.CustomerSession.pickBySearch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import iot.chinamobile.iotchannel.MyApplication;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.areaInfoModule.CustomerSession;
import iot.chinamobile.iotchannel.areaInfoModule.activity.SearchSalePersonActivity;
import iot.chinamobile.iotchannel.widget.SmartRecyclerView;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Small and micro markets: the 小微市场信息 tile's list by org, search, view, edit and add. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * Fresh for each test; tests read its xwMarkets table to check saves.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = CustomerSession.begin();
    }

    /** Picks an org in the org dialog: the row at rowIndex, after opening the root when expand is set. */
    private static void pickOrg(boolean expand, int rowIndex) throws Exception {
        // The org tree fills asynchronously, so each step waits for its row count before it taps,
        // and idles after each tap so the tree can update.
        Dialog orgs = awaitDialog();
        ListView tree = orgs.findViewById(R.id.list_org);
        TestBackend.idleUntil(() -> tree.getChildCount() == 1);
        if (expand) {
            // Tapping the root's label opens it and adds one child row, which makes two rows in
            // all.
            tree.getChildAt(0).findViewById(R.id.tv).performClick();
            TestBackend.idleUntil(() -> tree.getChildCount() == 2);
            idle();
        }
        // Tapping iv_selected marks a row; with expand false, index 0 is the root, and with expand
        // true, index 1 is its child.
        tree.getChildAt(rowIndex).findViewById(R.id.iv_selected).performClick();
        idle();
        // tv_selected confirms the marked row and closes the dialog.
        orgs.findViewById(R.id.tv_selected).performClick();
        idle();
    }

    @Test
    public void theMarketListOpensAndComesBackWithNoUserCached() {
        // As after the cached user was dropped while the app was away: the screen comes back from the system.
        MyApplication.getInstance().setUserBean(null);
        ActivityController<SmallMicroMarketActivity> screen = Robolectric.buildActivity(SmallMicroMarketActivity.class).setup();
        screen.pause().stop().restart().start().resume();
        // The test passes if the screen survives the stop and restart with no user and still shows
        // its title.
        assertEquals("小微市场信息", ((TextView) screen.get().findViewById(R.id.tv_action_title)).getText().toString());
    }

    @Test
    public void addsAMarketWithRegionOrgAndManagerPickers() throws Exception {
        SmallMicroMarketActivity list = CustomerSession.openTile("小微市场信息", SmallMicroMarketActivity.class);
        // The two markets the default organisation lists, in display order.
        assertEquals(Arrays.asList("体育西路商业街", "天河电脑城"), awaitRows(list.findViewById(R.id.recyclerView), 2, R.id.tv_area_title));
        list.findViewById(R.id.iv_apply_for).performClick();
        SmallMicroMarketInfoActivity add = follow(list, SmallMicroMarketInfoActivity.class);
        // The add form's operation button reads 保存, and the same button saves below.
        assertEquals("保存", ((TextView) add.findViewById(R.id.tv_operation)).getText().toString());

        ((EditText) add.findViewById(R.id.et_market_name)).setText("天河数码港");
        ((Spinner) add.findViewById(R.id.sp_market_type)).setSelection(2);
        ((EditText) add.findViewById(R.id.et_detail_address)).setText("天河路621号");
        ((EditText) add.findViewById(R.id.et_floors)).setText("5");
        // The idle lets the form react to the radio change before the pickers are opened.
        add.findViewById(R.id.rb_yes).performClick();
        idle();

        add.findViewById(R.id.tv_area_name).performClick();
        // The region dialog is searched for its RecyclerView; each clickText chooses a level and
        // the list moves on to the next.
        RecyclerView levels = find(awaitDialog().getWindow().getDecorView(), RecyclerView.class);
        clickText(levels, "广东省");
        clickText(levels, "广州市");
        clickText(levels, "天河区");
        // The three chosen names are joined by spaces, and the stored area is the last level, with
        // that level's id.
        assertEquals("广东省 广州市 天河区", ((EditText) add.findViewById(R.id.tv_area_name)).getText().toString());

        add.findViewById(R.id.tv_org).performClick();
        // Picks the root organisation without expanding it.
        pickOrg(false, 0);
        assertEquals("广州天河营业厅", ((TextView) add.findViewById(R.id.tv_org)).getText().toString());

        add.findViewById(R.id.tv_Marketing_Manager).performClick();
        // The manager is found by phone number; the field then shows the matched person's name.
        pickBySearch(add, SearchSalePersonActivity.class, 4, "13800000002");
        assertEquals("李营销", ((TextView) add.findViewById(R.id.tv_Marketing_Manager)).getText().toString());

        add.findViewById(R.id.tv_operation).performClick();
        TestBackend.idleUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonObject m = server.store.find("xwMarkets", "scName", "天河数码港");
        assertEquals("440106", m.get("areaId").getAsString());
        assertEquals("天河区", m.get("area").getAsString());
        // deptCode and supCenter come from the organisation picked above, not from anything typed.
        assertEquals("D440100", m.get("deptCode").getAsString());
        assertEquals("广州天河营业厅", m.get("supCenter").getAsString());
        assertEquals("李营销", m.get("marketingManager").getAsString());
        // Spinner position 2 is stored as scClass 3.
        assertEquals(3, m.get("scClass").getAsInt());
        assertEquals(5, m.get("floors").getAsInt());
        // resourceCover 1 comes from rb_yes.
        assertEquals(1, m.get("resourceCover").getAsInt());
    }

    @Test
    public void viewsAndEditsAMarketFoundBySearch() throws Exception {
        SmallMicroMarketActivity list = CustomerSession.openTile("小微市场信息", SmallMicroMarketActivity.class);
        awaitRows(list.findViewById(R.id.recyclerView), 2, R.id.tv_area_title);
        list.findViewById(R.id.iv_action_option).performClick();
        SearchSmallMarketActivity search = follow(list, SearchSmallMarketActivity.class);
        // Searches for part of a name, then opens the row whose title matches fully.
        SmallMicroMarketInfoActivity info = openFound(search, "电脑", "天河电脑城", SmallMicroMarketInfoActivity.class);
        EditText name = info.findViewById(R.id.et_market_name);
        // The info form fills after a request answers, so the test waits for the name.
        TestBackend.idleUntil(() -> name.getText().length() > 0);
        assertEquals("天河电脑城", name.getText().toString());
        assertEquals("广州天河营业厅", ((TextView) info.findViewById(R.id.tv_org)).getText().toString());
        assertEquals("李营销", ((TextView) info.findViewById(R.id.tv_Marketing_Manager)).getText().toString());
        // Tapped once before the edits and again after them; only the second tap is followed by
        // the save checks.
        info.findViewById(R.id.tv_operation).performClick();
        ((EditText) info.findViewById(R.id.et_remark)).setText("春节前完成扩容");
        ((EditText) info.findViewById(R.id.et_floors)).setText("4");
        info.findViewById(R.id.tv_operation).performClick();
        TestBackend.idleUntil(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // XW1 is the searched market's id, so the edit updated that row in place.
        JsonObject m = server.store.find("xwMarkets", "xwMarketId", "XW1");
        assertEquals("春节前完成扩容", m.get("remark").getAsString());
        assertEquals(4, m.get("floors").getAsInt());
    }

    @Test
    public void anotherOrgNarrowsTheListAndTheFormNeedsAnOrg() throws Exception {
        SmallMicroMarketActivity list = CustomerSession.openTile("小微市场信息", SmallMicroMarketActivity.class);
        SmartRecyclerView rows = list.findViewById(R.id.recyclerView);
        awaitRows(rows, 2, R.id.tv_area_title);
        list.findViewById(R.id.tv_select_org).performClick();
        // Expands the root and picks its first child, which narrows the list.
        pickOrg(true, 1);
        assertEquals("天河客运站营业部", ((TextView) list.findViewById(R.id.tv_select_org)).getText().toString());
        // The list reloads for the new organisation and shows only that organisation's one market.
        assertEquals(Arrays.asList("体育西路商业街"), awaitRows(rows, 1, R.id.tv_area_title));

        list.findViewById(R.id.iv_apply_for).performClick();
        SmallMicroMarketInfoActivity add = follow(list, SmallMicroMarketInfoActivity.class);
        ((EditText) add.findViewById(R.id.et_market_name)).setText("天河数码港");
        // With only a name filled, the form is refused for lacking an organisation, even though
        // the list has one chosen.
        add.findViewById(R.id.tv_operation).performClick();
        // Asserted straight after the tap with no wait, so this check runs on the click itself.
        assertEquals("请选择组织机构", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // The store starts with three markets, of which the default list showed two; an unchanged
        // count means nothing was added.
        assertEquals(3, server.store.table("xwMarkets").size());
    }
}
