/*
 * Walks the attendance screens in a chain. The clock-in screen is built directly, its option
 * button starts the monthly summary, and the summary's button starts the day calendar. Each next
 * screen is built from the intent the previous one started, so extras carried between screens are
 * used. setUp starts the backend and gives the WifiManager an empty scan list. The test then reads
 * titles, toasts and list contents on each screen.
 */
package iot.chinamobile.iotchannel.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.attendance.activity.AttendanceActivity;
import iot.chinamobile.iotchannel.attendance.activity.AttendanceCountActivity;
import iot.chinamobile.iotchannel.attendance.activity.AttendanceDetailActivity;
import java.util.Calendar;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Attendance: the clock-in screen, its monthly summary and the day calendar, each showing what its code holds. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    private Application app;
    /**
     * Kept from setUp so the test can check that the location client's request reached the
     * backend's locationRequests table.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // A device that hears no access point (Robolectric's WifiManager holds no scan list until one is set).
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.emptyList());
    }

    @Test
    public void clockInScreenOpensTheSummaryAndTheDayCalendar() throws Exception {
        // The workbench tile 考勤打卡 opens the clock-in screen with no extras.
        AttendanceActivity clock = Robolectric.buildActivity(AttendanceActivity.class, new Intent(app, AttendanceActivity.class)).setup().get();
        assertEquals("考勤打卡", ((TextView) clock.findViewById(R.id.tv_action_title)).getText().toString());
        // Its location client has registered and asks the location stand-in.
        TestBackend.idleUntil(() -> !server.store.table("locationRequests").isEmpty());
        // The clock-in button is answered: its time check holds the tap before the earliest opening time.
        clock.findViewById(R.id.ll_clock_in).performClick();
        assertEquals("未到最早打开时间，请在7:00:00后打卡", ShadowToast.getTextOfLatestToast());
        clock.findViewById(R.id.iv_action_option).performClick();

        // getNextStartedActivity returns the intent the option button started. Building the
        // summary from it passes along whatever extras the clock-in screen put on it.
        AttendanceCountActivity count = Robolectric.buildActivity(AttendanceCountActivity.class, shadowOf(clock).getNextStartedActivity()).setup().get();
        RecyclerView groups = count.findViewById(R.id.rv_list);
        // Giving the list an exact 1080×1920 size and laying it out binds its visible rows.
        // Without this, findViewHolderForAdapterPosition(0) could return no holder.
        groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 1080, 1920);
        // The summary is expected to hold 11 groups. The first group is 迟到, with its count and
        // total time formatted as "2次，共1小时26分".
        assertEquals(11, groups.getAdapter().getItemCount());
        View late = groups.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("迟到", ((TextView) late.findViewById(R.id.tv_attendance_type)).getText().toString());
        assertEquals("2次，共1小时26分", ((TextView) late.findViewById(R.id.tv_count_time)).getText().toString());
        // Tapping a group toggles the list nested in its row: the first tap shows the group's 6
        // entries and the second hides the list again.
        late.performClick();
        RecyclerView entries = late.findViewById(R.id.rlv_item);
        assertEquals(View.VISIBLE, entries.getVisibility());
        assertEquals(6, entries.getAdapter().getItemCount());
        late.performClick();
        assertEquals(View.GONE, entries.getVisibility());

        count.findViewById(R.id.tv_removeAll).performClick();
        AttendanceDetailActivity days = Robolectric.buildActivity(AttendanceDetailActivity.class, shadowOf(count).getNextStartedActivity()).setup().get();
        assertEquals("考勤明细", ((TextView) days.findViewById(R.id.tvTitle)).getText().toString());
        // The local find returns the first TextView reading exactly "5" in a depth-first walk of
        // the calendar view, and that view is tapped.
        find((ViewGroup) days.findViewById(R.id.calendarView), "5").performClick();
        assertEquals(View.VISIBLE, days.findViewById(R.id.rlAttendanceInfo).getVisibility());
        // The month comes from the device's own calendar. Calendar.MONTH counts from 0, so January
        // (0) gives "考勤：1月5日".
        assertEquals("考勤：" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月5日", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Searches depth-first from the parent's children, not the parent itself, and returns the
     * first TextView whose text equals the string, or null. contentEquals compares the
     * CharSequence, so styled text still matches.
     */
    private static View find(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
            if (v instanceof ViewGroup) {
                View found = find((ViewGroup) v, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
