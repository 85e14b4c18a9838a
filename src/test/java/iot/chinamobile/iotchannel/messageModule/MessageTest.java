/*
 * Checks the work-notice screens against the test backend. MessageActivity lists notices on tabs
 * with their read state, and a tapped row opens MessageDetailActivity. That screen records the
 * read in the store's announcementReads table, lists attachments, and hands a tapped one to the
 * platform DownloadManager. A second test withdraws a notice after it was listed and expects the
 * detail to be refused. NoticeLists supplies the tab lists and row titles, and each next screen is
 * built from the intent the previous one started.
 */
package iot.chinamobile.iotchannel.messageModule;

import static iot.chinamobile.iotchannel.TestBackend.row;
import static iot.chinamobile.iotchannel.TestBackend.text;
import static iot.chinamobile.iotchannel.messageModule.NoticeLists.list;
import static iot.chinamobile.iotchannel.messageModule.NoticeLists.rowsOf;
import static iot.chinamobile.iotchannel.messageModule.NoticeLists.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.BackendServer;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.messageModule.activity.MessageActivity;
import iot.chinamobile.iotchannel.messageModule.activity.MessageDetailActivity;
import iot.chinamobile.iotchannel.widget.TabLayoutView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Work notices: the list with read states, a notice read with its attachment downloaded. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * The tests read this store, and the withdrawal test also changes it directly.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The backend starts before sign-in, and its store is kept for the checks.
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn();
    }

    @Test
    public void listNoticesReadOneAndDownloadItsAttachment() throws Exception {
        // The workbench tile 工作通知 opens the notices with no extras; the first tab lists all.
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)).setup().get();
        // Waits for both rows before reading titles; the list is looked up afresh on each poll.
        TestBackend.idleUntil(() -> rowsOf(list(screen, -1)) == 2);
        RecyclerView all = list(screen, -1);
        // Newest first; a notice for another department and a draft are not listed.
        assertEquals("【阶段性营销活动】关于开展岁末物联网终端促销活动的通知", title(all, 0));
        assertEquals("【移动最新政策】物联网卡实名登记新规(已读)", title(all, 1));
        // The row shows the notice's full stored timestamp.
        assertEquals("2026-12-08 09:00:00", text(row(all, 0), R.id.tvTime));

        // The ViewPager is TabLayoutView's second child, and pages are switched on it directly.
        ViewPager pager = (ViewPager) ((TabLayoutView) screen.findViewById(R.id.tab_layout_view)).getChildAt(1);
        pager.setCurrentItem(2);
        // On this page the list has exactly one row, the unread notice.
        TestBackend.idleUntil(() -> rowsOf(list(screen, 0)) == 1);
        RecyclerView unread = list(screen, 0);
        assertEquals("【阶段性营销活动】关于开展岁末物联网终端促销活动的通知", title(unread, 0));

        row(unread, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // The detail is built from the intent the row click recorded, because Robolectric does not
        // start activities on its own.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        assertEquals("李经理", ((TextView) detail.findViewById(R.id.tv_message_creator)).getText().toString());
        RecyclerView attachments = detail.findViewById(R.id.rv_enclosure);
        TestBackend.idleUntil(() -> rowsOf(attachments) == 1);
        // Opening the detail recorded exactly one read, for notice 801 and user u1001.
        assertTrue(server.store.where("announcementReads", m -> "801".equals(m.get("announcementId").getAsString())
                && "u1001".equals(m.get("userId").getAsString())).size() == 1);
        assertEquals("岁末促销方案.pdf", text(row(attachments, 0), R.id.tvName));
        // The attachment size is shown in KB with two decimals.
        assertEquals("200.00KB", text(row(attachments, 0), R.id.tvSize));

        // Tapping the attachment hands it to the download manager with the login token.
        row(attachments, 0).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one download request was enqueued.
        assertEquals(1, downloads.getRequestCount());
        // The test does not know the download id, so it takes the first of ids 0 to 4 that has a
        // request; if none has one, id stays -1.
        long id = -1;
        for (long i = 0; i < 5 && id < 0; i++) if (downloads.getRequest(i) != null) id = i;
        // The request's URI ends with the attachment's path under the notice's id.
        assertTrue(shadowOf(downloads.getRequest(id)).getUri().toString().endsWith("image/announcement/801/promo.pdf"));
        assertEquals("下载中...", text(row(attachments, 0), R.id.tvStatus));
        // Completion is simulated with the broadcast DownloadManager sends, carrying that id;
        // idling the main looper then delivers it.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Once the download completes, the status offers to download again and a viewer is started
        // for the file.
        assertEquals("重新下载", text(row(attachments, 0), R.id.tvStatus));
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("岁末促销方案.pdf"));
        // Handed to the viewer as a content Uri it may read; a file Uri would throw on leaving the app.
        assertEquals("content", view.getData().getScheme());

        // Back on the list the notice now shows as read.
        pager.setCurrentItem(0);
        // The all-notices page refreshes when shown again; the test waits for the read mark on the
        // opened notice.
        TestBackend.idleUntil(() -> title(all, 0).endsWith("(已读)"));
    }

    @Test
    public void aNoticeNoLongerVisibleIsRefused() throws Exception {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)).setup().get();
        TestBackend.idleUntil(() -> rowsOf(list(screen, -1)) == 2);
        RecyclerView all = list(screen, -1);
        row(all, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Withdrawn after the list was shown.
        server.store.find("announcements", "announcementId", "801").addProperty("publishStatus", 0);
        Robolectric.buildActivity(MessageDetailActivity.class, open).setup();
        // The detail's load is refused, and the refusal shows as this toast.
        TestBackend.idleUntil(() -> "该通知不存在".equals(ShadowToast.getTextOfLatestToast()));
        // No read is recorded for a notice the detail could not load.
        assertTrue(server.store.table("announcementReads").stream().noneMatch(m -> "801".equals(m.get("announcementId").getAsString())));
    }
}
