/*
 * Drives the serial search screen against the test backend. setUp logs in to MainActivity, clicks
 * its search field and builds the activity that click started. Each test then types a serial and
 * presses search. For a seeded serial it checks the Flutter detail page that opens and the history
 * list. For an unmatched serial it checks the toast, that no activity is started and that the
 * history stays hidden.
 */
package iot.chinamobile.iotchannel.homeModule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Searching a device serial from the home screen's search field and opening its detail (Flutter Productdetail). */
@RunWith(RobolectricTestRunner.class)
public class SearchSnTest {
    private BackendServer server;
    private MainSearchSnActivity search;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = HomeFlow.loginToMain(app, server);
        main.findViewById(R.id.searchView).performClick();
        // The search screen is built from the exact Intent that MainActivity started, so any
        // extras it carries reach the activity as they would in the app. getNextStartedActivity
        // also takes that Intent off the queue.
        search = Robolectric.buildActivity(MainSearchSnActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aKnownSerialOpensItsDetailAndJoinsTheHistory() throws Exception {
        // Takes the first seeded serial from the backend's salesSerials table, so the search
        // matches a stored record.
        String serial = server.store.table("salesSerials").get(0).get("devsno").getAsString();
        ((EditText) search.findViewById(R.id.et_worker_search)).setText(serial);
        search.findViewById(R.id.tv_search).performClick();
        // The search is asynchronous. idleUntil runs until an activity start is queued, and peek
        // leaves that Intent in place for flutterPage to read.
        TestBackend.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);

        String page = HomeTest.flutterPage(search);
        assertTrue(page, page.startsWith("Flutter page: Productdetail"));
        assertTrue(page, page.contains("desno = " + serial));
        RecyclerView history = search.findViewById(R.id.rv_sn_his);
        assertEquals(View.VISIBLE, history.getVisibility());
        // One successful search makes the history visible with exactly one row.
        assertEquals(1, history.getAdapter().getItemCount());
    }

    @Test
    public void anUnknownSerialIsReported() throws Exception {
        ((EditText) search.findViewById(R.id.et_worker_search)).setText("000000000000000");
        search.findViewById(R.id.tv_search).performClick();
        TestBackend.idleUntil(() -> "未找到该串码的信息".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(search).getNextStartedActivity());
        // A failed search adds nothing to the history, which stays GONE.
        assertEquals(View.GONE, search.findViewById(R.id.rv_sn_his).getVisibility());
    }
}
