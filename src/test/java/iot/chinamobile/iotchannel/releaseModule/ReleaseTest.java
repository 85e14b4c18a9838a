/*
 * Checks the release-notice screen against the test backend, with a login done in setUp. The first
 * test waits for the all tab, checks its titles and order, switches the pager to the unread tab
 * and opens a notice from it. It then checks the detail screen, the read record stored on the
 * server, and that the all tab afterwards marks the notice as read. The second test deletes the
 * notice from the backend after its Intent is started but before the detail screen is built. It
 * checks for a toast and that no read is recorded.
 */
package iot.chinamobile.iotchannel.releaseModule;

import static iot.chinamobile.iotchannel.TestBackend.row;
import static iot.chinamobile.iotchannel.TestBackend.text;
import static iot.chinamobile.iotchannel.messageModule.NoticeLists.list;
import static iot.chinamobile.iotchannel.messageModule.NoticeLists.rowsOf;
import static iot.chinamobile.iotchannel.messageModule.NoticeLists.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.BackendServer;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.releaseModule.activity.ReleaseActivity;
import iot.chinamobile.iotchannel.releaseModule.activity.ReleaseDetailActivity;
import iot.chinamobile.iotchannel.widget.TabLayoutView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Release notices: the list of the employee app's notices with read states, one read. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.login(app);
    }

    @Test
    public void listReleaseNoticesAndReadOne() throws Exception {
        // The workbench tile 发版通知 opens the notices with no extras.
        ReleaseActivity screen = Robolectric.buildActivity(ReleaseActivity.class, new Intent(app, ReleaseActivity.class)).setup().get();
        assertEquals("发版通知", ((TextView) screen.findViewById(R.id.tv_action_title)).getText().toString());
        // list returns null until the tab's view exists, and rowsOf turns that null into -1. The
        // wait therefore covers both creating the view and loading the data. The 2 excludes the
        // footer.
        TestBackend.idleUntil(() -> rowsOf(list(screen, -1)) == 2);
        RecyclerView all = list(screen, -1);
        // Only the employee app's notices, newest first; the one read before is greyed as read.
        assertEquals("【发版通知】员工App 3.8.0 版本发布", title(all, 0));
        assertEquals("【发版通知】员工App 3.7.5 版本发布(已读)", title(all, 1));
        assertEquals("产品运营组", text(row(all, 0), R.id.tvMsgAuthor));

        // Child 1 of the TabLayoutView is taken as its ViewPager. After switching to page 2, the
        // test waits on the list whose fragment has type 0.
        ViewPager pager = (ViewPager) ((TabLayoutView) screen.findViewById(R.id.tab_layout_view)).getChildAt(1);
        pager.setCurrentItem(2);
        TestBackend.idleUntil(() -> rowsOf(list(screen, 0)) == 1);
        RecyclerView unread = list(screen, 0);
        // Only one notice is unread, so row 0 is the 3.8.0 notice whose detail is checked next.
        row(unread, 0).performClick();

        ReleaseDetailActivity detail = Robolectric.buildActivity(ReleaseDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("【发版通知】员工App 3.8.0 版本发布", ((TextView) detail.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("2026-12-06 20:00:00", ((TextView) detail.findViewById(R.id.tv_message_time)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.rv_enclosure).getVisibility());
        WebView web = detail.findViewById(R.id.web_content);
        // The body goes into the WebView through loadDataWithBaseURL. The wait ends once the
        // shadow has recorded such a load.
        TestBackend.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("新增拜访签到照片批量上传"));
        // Opening the detail records exactly one read for RN9001 on the server.
        assertEquals(1, server.store.where("releaseReads", m -> "RN9001".equals(m.get("noticeId").getAsString())).size());

        pager.setCurrentItem(0);
        // Back on page 0, the all list is polled until its first title gains the (已读) suffix.
        TestBackend.idleUntil(() -> title(all, 0).endsWith("(已读)"));
    }

    @Test
    public void aWithdrawnNoticeIsRefused() throws Exception {
        ReleaseActivity screen = Robolectric.buildActivity(ReleaseActivity.class, new Intent(app, ReleaseActivity.class)).setup().get();
        TestBackend.idleUntil(() -> rowsOf(list(screen, -1)) == 2);
        RecyclerView all = list(screen, -1);
        row(all, 0).performClick();
        // The Intent is taken before the notice is deleted, so the detail screen starts with an id
        // the server no longer has.
        Intent open = shadowOf(screen).getNextStartedActivity();
        server.store.table("releaseNotices").remove(server.store.find("releaseNotices", "id", "RN9001"));
        Robolectric.buildActivity(ReleaseDetailActivity.class, open).setup();
        TestBackend.idleUntil(() -> "该发版通知不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused notice leaves no read record behind.
        assertTrue(server.store.table("releaseReads").stream().noneMatch(m -> "RN9001".equals(m.get("noticeId").getAsString())));
    }
}
