/*
 * Checks the code-shop order screens against the test backend as the signed-in salesman. The
 * management screen's first tab lists his orders, each with its nested sub-orders, and a
 * sub-order's card opens its detail. The search screen then finds a single order by its number.
 * setUp starts the backend first and signs in after it.
 */
package iot.chinamobile.iotchannel.codeStore;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static iot.chinamobile.iotchannel.TestBackend.text;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.saleManagerModule.SalesFlow;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Code-shop orders (Sales tab → 码店订单): the salesman's own orders listed, searched and opened. */
@RunWith(RobolectricTestRunner.class)
public class CodeShopOrdersTest {
    /**
     * Application context used to build the intents that start the screens.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The orders listed are the ones belonging to the user signed in here.
        TestBackend.signIn();
    }

    /** Row i of a list, scrolled into view once the answer arrived. */
    static View row(RecyclerView rv, int i) throws InterruptedException {
        // SalesFlow.row polls until the adapter has row i, scrolls to it and waits for its view
        // holder; this helper returns that holder's item view.
        return SalesFlow.row(rv, i).itemView;
    }

    @Test
    public void ownOrdersAreListedSearchedAndOpened() throws Exception {
        // setup() takes the activity through create, start and resume, which sends the first list
        // request.
        CodeOrderManageActivity manage = Robolectric.buildActivity(CodeOrderManageActivity.class, new Intent(app, CodeOrderManageActivity.class)).setup().get();
        assertEquals("码店订单管理", text(manage.getWindow().getDecorView(), R.id.tv_action_title));
        // The list is found even while a loading view still stands in its place.
        RecyclerView list = SalesFlow.firstTabList(manage);
        // His three orders, newest first (a colleague's order is not among them): cancelled, to pay, to deliver.
        assertEquals("已取消", text(row(list, 0), R.id.tv_order_status));
        assertEquals("CS202612010002", text(row(list, 1), R.id.tv_order_id));
        View toDeliver = row(list, 2);
        // Three order rows plus the adapter's footer row.
        assertEquals(3 + 1, list.getAdapter().getItemCount()); // and the footer
        // Each order row holds its own list of sub-orders, and the detail opens from a sub-order's
        // card.
        RecyclerView subs = toDeliver.findViewById(R.id.mRec_sub_order_list);
        View sub = SalesFlow.row(subs, 0).itemView;
        assertEquals("待发货", text(sub, R.id.tv_order_status));
        sub.findViewById(R.id.cv_item).performClick();
        CodeOrderDetailActivity detail = follow(manage, CodeOrderDetailActivity.class);
        // The detail loads its status with its own request, so the test waits until it shows.
        TestBackend.idleUntil(() -> "待发货".equals(text(detail.getWindow().getDecorView(), R.id.tv_order_status)));

        // Search by order number.
        manage.findViewById(R.id.iv_action_option).performClick();
        CodeOrderSearchActivity search = follow(manage, CodeOrderSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("CS202612010002");
        search.findViewById(R.id.tv_search).performClick();
        // Each poll runs the main looper's clock on by 20 ms, until the results list has replaced
        // the loading view.
        TestBackend.idleUntil(() -> {
            SalesFlow.wait(20);
            return search.findViewById(R.id.mRecyclerView) != null; // the list takes the loading view's place
        });
        RecyclerView found = search.findViewById(R.id.mRecyclerView);
        View row = row(found, 0);
        // One matching order plus the footer row.
        assertEquals(1 + 1, found.getAdapter().getItemCount()); // and the footer
        assertEquals("待收款", text(row, R.id.tv_order_status));
    }
}
