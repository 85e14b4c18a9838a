/*
 * Checks the home screen a user reaches after logging in through HomeFlow: badges and dashboard
 * figures loaded from the test backend, which tiles each tab enables for the user's permission
 * codes, and which screen or Flutter page each tile opens with what arguments. Tiles are looked up
 * by title, and tabs are switched by clicking CommonTabLayout's tab views and then idling the main
 * looper. Each tile click first advances a TestScheduler installed as RxJava's computation
 * scheduler, so the per-tile throttle lets it through. Started screens are read from Robolectric's
 * intent record; only the Flutter host is actually built.
 */
package iot.chinamobile.iotchannel.homeModule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import io.flutter.embedding.android.FlutterActivity;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.homeModule.model.StoreBean;
import iot.chinamobile.iotchannel.messageModule.activity.MessageActivity;
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderManageActivity;
import iot.chinamobile.iotchannel.stockPreOutModule.activity.PreoutListActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderManageActivity;
import iot.chinamobile.iotchannel.TestBackend;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen (MainActivity after logging in): dashboard and badges, the four tabs' tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private BackendServer server;
    private Application app;
    /** The clock of the tiles' click throttle (one click a 1.2 s per tile). */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        // Set before logging in, so everything built afterwards that asks RxJava for the
        // computation scheduler gets the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Puts back RxJava's default scheduler so the test clock does not reach other tests.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void theDashboardAndBadgesLoad() throws Exception {
        MainActivity main = HomeFlow.loginToMain(app, server);
        CommonTabLayout tabs = main.findViewById(R.id.tabLayout);
        // The sales tab opens first: two transfers wait for this user (stock seed), the code mall and
        // the withdrawal tile come from the account.
        TestBackend.idleUntil(() -> tabs.getMsgView(1).getVisibility() == View.VISIBLE);
        assertEquals("2", tabs.getMsgView(1).getText().toString());
        // The withdrawal tile appears only once the account has loaded, so waiting for it means
        // the sales tiles are in place.
        TestBackend.idleUntil(() -> HomeFlow.tile(main, "余额提现") != null);
        assertEquals("2", HomeFlow.dot(HomeFlow.tile(main, "站内调货")));
        assertEquals("天河码上购", ((TextView) main.findViewById(R.id.tv_code_store_name)).getText().toString());

        clickTab(tabs, 0);
        // The workbench counts load asynchronously after the switch; the approvals badge reading 2
        // shows they have arrived.
        TestBackend.idleUntil(() -> "2".equals(HomeFlow.dot(HomeFlow.tile(main, "审批"))));
        assertEquals("80,830.5", ((TextView) main.findViewById(R.id.tvUpdateTime1)).getText().toString());
        // The workbench badge adds the unread notices, open approvals, open tasks and unread release notices.
        int sum = 0;
        for (String t : new String[] {"工作通知", "审批", "任务列表", "发版通知"}) {
            String dot = HomeFlow.dot(HomeFlow.tile(main, t));
            // A tile with no badge gives "", counted as 0, so badges "2" and "" add up to 2.
            sum += dot.isEmpty() ? 0 : Integer.parseInt(dot);
        }
        assertEquals(String.valueOf(sum), tabs.getMsgView(0).getText().toString());
        // The approvals badge alone is 2, so a larger sum shows at least one other tile adds to
        // the tab badge.
        assertTrue(sum > 2);
    }

    @Test
    public void tilesFollowThePermissionCodesAndOpenTheirScreens() throws Exception {
        // The user record is edited in the server store before logging in, so the permissions the
        // login returns lack the removed codes.
        JsonArray codes = server.store.find("users", "userId", "u1001").getAsJsonArray("permissions");
        // JsonArray.remove(JsonElement) drops the first equal element and leaves the array
        // unchanged when there is none.
        codes.remove(new JsonPrimitive("customer:xwuser:page"));
        codes.remove(new JsonPrimitive("empapp:gztgl:splb"));
        MainActivity main = HomeFlow.loginToMain(app, server);
        CommonTabLayout tabs = main.findViewById(R.id.tabLayout);

        TestBackend.idleUntil(() -> HomeFlow.tile(main, "随销订单") != null);
        click(HomeFlow.tile(main, "随销订单"));
        assertEquals(OrderManageActivity.class.getName(), next(main).getComponent().getClassName());

        clickTab(tabs, 0);
        TestBackend.idleUntil(() -> HomeFlow.tile(main, "小区信息") != null);
        assertTrue(HomeFlow.tile(main, "小区信息").isEnabled());
        // A tile whose code is missing is still laid out and found by title, but it is disabled.
        assertFalse(HomeFlow.tile(main, "小微市场客户").isEnabled());
        // 审批 and 发版通知 share the approvals code; 考勤打卡's code is not one the app keeps.
        assertFalse(HomeFlow.tile(main, "审批").isEnabled());
        assertFalse(HomeFlow.tile(main, "考勤打卡").isEnabled());
        click(HomeFlow.tile(main, "工作通知"));
        assertEquals(MessageActivity.class.getName(), next(main).getComponent().getClassName());

        click(HomeFlow.tile(main, "指标列表"));
        // flutterPage takes the started intent and builds the Flutter host to read the page it
        // shows.
        String page = flutterPage(main);
        assertTrue(page, page.startsWith("Flutter page: targetListPage"));
        assertTrue(page, page.contains("userId = u1001"));
        // The page receives the test server's address as its base URL.
        assertTrue(page, page.contains("baseUrl = " + server.url()));
    }

    @Test
    public void inventoryAndStoreTilesNeedAWarehouseOrStoreChosen() throws Exception {
        MainActivity main = HomeFlow.loginToMain(app, server);
        CommonTabLayout tabs = main.findViewById(R.id.tabLayout);

        clickTab(tabs, 2);
        // Opening the inventory tab brings up the warehouse chooser; null lets any showing list
        // dialog match.
        Dialog warehouses = listDialog(null);
        click(HomeFlow.tile(main, "库存查询"));
        assertEquals("请先选择仓库", ShadowToast.getTextOfLatestToast());
        // Row 1 is the second warehouse, whose name 越秀仓 and id W002 the following assertions
        // expect.
        clickRow(warehouses.findViewById(R.id.recyclerView), 1);
        assertEquals("越秀仓", ((TextView) main.findViewById(R.id.tvRepositoryText)).getText().toString());
        click(HomeFlow.tile(main, "领用分发"));
        Intent preout = next(main);
        assertEquals(PreoutListActivity.class.getName(), preout.getComponent().getClassName());
        // The chosen warehouse reaches the next screen as a serialized StoreBean under
        // intent_data.
        assertEquals("W002", ((StoreBean) preout.getSerializableExtra("intent_data")).getStoreId());
        click(HomeFlow.tile(main, "库存查询"));
        String page = flutterPage(main);
        assertTrue(page, page.startsWith("Flutter page: ProductSearch"));
        assertTrue(page, page.contains("storeId = W002"));

        clickTab(tabs, 3);
        // Passing the warehouse dialog makes the wait skip it, since it could otherwise still be
        // ShadowDialog's latest dialog.
        Dialog stores = listDialog(warehouses);
        click(HomeFlow.tile(main, "零售订单"));
        assertEquals("请选择门店！", ShadowToast.getTextOfLatestToast());
        // Row 0 picks the first store, whose department S4401001 the retail order screen receives
        // below.
        clickRow(stores.findViewById(R.id.recyclerView), 0);
        assertEquals("天河城旗舰店", ((TextView) main.findViewById(R.id.tvStoreName)).getText().toString());
        click(HomeFlow.tile(main, "零售订单"));
        Intent orders = next(main);
        assertEquals(StoreOrderManageActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("零售", orders.getStringExtra("sale_type"));
        assertEquals("S4401001", orders.getStringExtra("store_dept"));
    }

    /** The choice dialog (a list) the screen opened after the given one, once it shows. */
    private static Dialog listDialog(Dialog before) throws Exception {
        // Polls until the newest dialog is a different, showing one that holds a RecyclerView.
        TestBackend.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(R.id.recyclerView) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private void click(View tile) {
        // Two seconds clears the 1.2 s throttle, so repeated clicks on the same tile are all
        // delivered.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        tile.performClick();
    }

    private static void clickTab(CommonTabLayout tabs, int index) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        // The tab switch posts its work to the main looper; idling runs it before the next tile
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity from) {
        // getNextStartedActivity removes the intent from Robolectric's record, so each started
        // screen can be taken once; null means nothing started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Opens the Flutter host the app started and returns what it shows: the page and its arguments. */
    static String flutterPage(Activity from) {
        Intent intent = next(from);
        assertEquals(MyFlutterActivity.class.getName(), intent.getComponent().getClassName());
        // The host must use the cached engine with id my_engine_id.
        assertEquals("my_engine_id", intent.getStringExtra(FlutterActivity.EXTRA_CACHED_ENGINE_ID));
        // setup() creates, starts and resumes MyFlutterActivity before describePage is read.
        return Robolectric.buildActivity(MyFlutterActivity.class, intent).setup().get().describePage();
    }

    static void clickRow(RecyclerView list, int position) {
        // A list inside a dialog may not have been laid out yet, leaving no view holder for the
        // row.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // Measuring at an exact 1080 width and at most 1600 height, then laying out, binds the
            // rows that fit into that area.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 1600);
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs whatever the row's click posted, so the choice is applied before the caller's
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
