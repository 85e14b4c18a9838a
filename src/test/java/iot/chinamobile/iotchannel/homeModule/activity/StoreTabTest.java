/*
 * Checks the home screen's store tab after a login. The fourth tab view is clicked, and the store
 * picker dialog must list the user's two stores. Picking the second row sets the store name on the
 * main screen. Two sale tiles each open a sale-method dialog. The started Intent must name the
 * sale screen and carry the chosen method and the picked store's code and name as extras.
 */
package iot.chinamobile.iotchannel.homeModule.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.storeManager.activity.StoreInputOrderInfoActivity;
import iot.chinamobile.iotchannel.storeManager.activity.StorePickOutBuyActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The store tab (门店): pick one of the user's stores, then the sale tiles ask the sale method and open with that store. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPickedStoreGoesWithTheSaleMethodToTheSaleScreens() throws Exception {
        MainActivity main = HomeFlow.loginToMain(app, server);
        CommonTabLayout tabs = main.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The user belongs to two stores, so the list is offered (the third store is not his).
        TestBackend.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The wait ends only when a dialog is both showing and holds the store list, so any
            // other dialog does not end it.
            return d != null && d.isShowing() && d.findViewById(R.id.recyclerView) != null;
        });
        RecyclerView stores = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        assertEquals(2, stores.getAdapter().getItemCount());
        // Row 1 is the second store. Its name must reach tvStoreName at once, with no idling in
        // between.
        HomeTest.clickRow(stores, 1);
        assertEquals("正佳广场门店", ((TextView) main.findViewById(R.id.tvStoreName)).getText().toString());

        HomeFlow.tile(main, "扫码下单").performClick();
        Dialog method = ShadowDialog.getLatestDialog();
        assertEquals("商品销售方式", ((TextView) method.findViewById(R.id.tv_title)).getText().toString());
        method.findViewById(R.id.tv_batch).performClick(); // 批发
        // getNextStartedActivity takes the Intent off the queue. The later check for 选购下单
        // therefore sees only the start caused by that tile.
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreInputOrderInfoActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("批发", scan.getStringExtra("sale_type"));
        assertEquals("S4401002", scan.getStringExtra("store_dept"));
        assertEquals("正佳广场门店", scan.getStringExtra("store_dept_name"));

        HomeFlow.tile(main, "选购下单").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_code).performClick(); // 零售
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(StorePickOutBuyActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("零售", pick.getStringExtra("sale_type"));
        assertEquals("S4401002", pick.getStringExtra("store_dept"));
    }
}
