/*
 * Drives the task screens under Robolectric against a local backend: the list with its in-progress
 * and done tabs, the detail, marking complete, and adding, editing and deleting remarks through
 * RemarkActivity. Screens are opened by intent with the extras their callers pass, and started
 * activities are taken from shadows and built by hand. Remark results are handed back to the
 * detail with receiveResult so it reloads. Lists appear only after their first answer, so helpers
 * wait for them and lay RecyclerViews out at a fixed size before reading rows. The taskEmployees,
 * taskRemarks and tasks tables are read, and in one test changed, to check each action.
 */
package iot.chinamobile.iotchannel.taskModule;

import static iot.chinamobile.iotchannel.TestBackend.row;
import static iot.chinamobile.iotchannel.TestBackend.rowsOf;
import static iot.chinamobile.iotchannel.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.BackendServer;
import com.flyco.tablayout.SlidingTabLayout;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.taskModule.activity.RemarkActivity;
import iot.chinamobile.iotchannel.taskModule.activity.TaskDetailActivity;
import iot.chinamobile.iotchannel.taskModule.activity.TaskListActivity;
import iot.chinamobile.iotchannel.taskModule.adapter.TabFragmentAdapter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tasks: list by completion state, detail, mark complete, remarks added, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Set in setUp and read for task, assignment and remark rows.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.login(app);
    }

    @Test
    public void listByStateOpenATaskAndMarkItComplete() throws Exception {
        // The workbench tile 任务列表 opens the list with no extras.
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, new Intent(app, TaskListActivity.class)).setup().get();
        // Each tab's list comes from the pager's cached fragment: page 0 is in progress, page 1 is
        // done.
        RecyclerView ongoing = tab(list, 0);
        RecyclerView done = tab(list, 1);
        // The seed has two tasks in progress and one done, and the first tab's title shows the
        // in-progress count.
        TestBackend.idleUntil(() -> rowsOf(ongoing) == 2 && rowsOf(done) == 1);
        SlidingTabLayout tabs = list.findViewById(R.id.tl_task_tab);
        assertEquals("进行中 (2)", tabs.getTitleView(0).getText().toString());
        assertEquals("10月客户回访", text(row(done, 0), R.id.tv_task_name));
        assertEquals("12月物联网卡冲量任务", text(row(ongoing, 0), R.id.tv_task_name));
        assertEquals("发布人：李经理", text(row(ongoing, 0), R.id.tv_task_push));

        // The started intent carries taskEmployeeId, which the detail is built with.
        row(ongoing, 0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("TE5001", open.getStringExtra("taskEmployeeId"));
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
        TestBackend.idleUntil(() -> "12月物联网卡冲量任务".equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString()));
        assertEquals("发布人  李经理", ((TextView) detail.findViewById(R.id.tv_create_name)).getText().toString());
        TextView complete = detail.findViewById(R.id.tv_complete);
        assertEquals("标记完成", complete.getText().toString());

        // Marking complete shows a success dialog; its OK finishes the detail, and the store row
        // has completeStatus 1.
        complete.performClick();
        dialogSaying("已标记为完成").findViewById(R.id.tv_btn_ok).performClick();
        assertTrue(detail.isFinishing());
        assertEquals("1", server.store.find("taskEmployees", "taskEmployeeId", "TE5001").get("completeStatus").getAsString());
        // The list reloads on the detail's event: one task left in progress.
        TestBackend.idleUntil(() -> rowsOf(ongoing) == 1);
        assertEquals("进行中 (1)", tabs.getTitleView(0).getText().toString());
    }

    @Test
    public void addEditAndDeleteRemarks() throws Exception {
        // TYPE is passed as the string "0" and the end time has not yet passed, so the detail
        // allows completion and remarks.
        Intent open = new Intent(app, TaskDetailActivity.class).putExtra("taskEmployeeId", "TE5001")
                .putExtra("iot.chinamobile.iotchannel.constants.TYPE", "0").putExtra("endTime", "2036-12-31 23:59:59");
        ActivityController<TaskDetailActivity> controller = Robolectric.buildActivity(TaskDetailActivity.class, open).setup();
        TaskDetailActivity detail = controller.get();
        RecyclerView groups = detail.findViewById(R.id.rv_task_detail);
        // The remark groups load asynchronously; one date group exists before any remark is added.
        TestBackend.idleUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 1);

        // 添加备注
        detail.findViewById(R.id.tv_add_remark).performClick();
        Intent add = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Adding a remark starts RemarkActivity for result with TYPE 3 as an int.
        assertEquals(3, add.getIntExtra("iot.chinamobile.iotchannel.constants.TYPE", 0));
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, add).setup().get();
        ((EditText) remark.findViewById(R.id.remarkInput)).setText("第二周已完成152张");
        remark.findViewById(R.id.remark_btn).performClick();
        finishRemark(remark, "填写备注成功");
        // The result is delivered by hand with RESULT_OK; the detail then reloads its remarks, as
        // the wait below shows.
        shadowOf(detail).receiveResult(add, Activity.RESULT_OK, null);
        // The store now holds two remarks for TE5001: the seeded one and the new one.
        assertEquals(2, server.store.table("taskRemarks").stream().filter(r -> "TE5001".equals(r.get("taskEmployeeId").getAsString())).count());
        TestBackend.idleUntil(() -> remarks(groups).size() == 2);

        // 修改 the seeded remark
        View seeded = remarks(groups).get(0);
        // Row 0 is the seeded remark RM7001, and the expected text keeps the trailing wide spaces
        // it was stored with.
        assertEquals("第一周已完成86张　　　", text(seeded, R.id.task_remark_content));
        seeded.findViewById(R.id.tv_remark_update).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Editing passes remarksId, so the same RemarkActivity updates that remark rather than
        // adding one.
        assertEquals("RM7001", edit.getStringExtra("remarksId"));
        RemarkActivity editor = Robolectric.buildActivity(RemarkActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.remarkInput)).setText("第一周已完成90张");
        editor.findViewById(R.id.remark_btn).performClick();
        finishRemark(editor, "修改备注成功");
        // No result is handed back after the edit; the check reads the store instead.
        assertEquals("第一周已完成90张", server.store.find("taskRemarks", "remarksId", "RM7001").get("remarksContent").getAsString());

        // 删除
        remarks(groups).get(0).findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation first; the request runs only after OK.
        assertEquals("是否确定删除该备注？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_btn_ok).performClick();
        // The store row goes first, then the list reloads to one remark.
        TestBackend.idleUntil(() -> server.store.find("taskRemarks", "remarksId", "RM7001") == null);
        TestBackend.idleUntil(() -> remarks(groups).size() == 1);
    }

    @Test
    public void emptyRemarksAndLateCompletionsAreRefused() throws Exception {
        // Opens the add-remark screen with TYPE 3 for TE5002. An empty input is refused on the
        // client, and the screen stays open.
        Intent add = new Intent(app, RemarkActivity.class).putExtra("iot.chinamobile.iotchannel.constants.TYPE", 3).putExtra("taskEmployeeId", "TE5002");
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, add).setup().get();
        remark.findViewById(R.id.remark_btn).performClick();
        assertEquals("请输入任务备注，不超过255字", ShadowToast.getTextOfLatestToast());
        assertFalse(remark.isFinishing());

        // A task whose end time has passed can no longer be marked complete (402).
        server.store.find("tasks", "taskId", "T3002").addProperty("endTime", "2020-01-31 23:59:59");
        // The task's end time was moved into the past in the store before the detail opened, so
        // the server refuses completion and the toast shows its message.
        Intent open = new Intent(app, TaskDetailActivity.class).putExtra("taskEmployeeId", "TE5002")
                .putExtra("iot.chinamobile.iotchannel.constants.TYPE", "0").putExtra("endTime", "2020-01-31 23:59:59");
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.tv_complete).performClick();
        TestBackend.idleUntil(() -> "任务已截止，无法标记完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        // completeStatus stays 0 after the refusal.
        assertEquals("0", server.store.find("taskEmployees", "taskEmployeeId", "TE5002").get("completeStatus").getAsString());
    }

    /**
     * Confirms the success dialog and checks that the remark screen finished with RESULT_OK.
     */
    private static void finishRemark(RemarkActivity screen, String message) throws Exception {
        dialogSaying(message).findViewById(R.id.tv_btn_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Waits for the shown dialog whose text is the message. */
    private static Dialog dialogSaying(String message) throws Exception {
        // Waits for a dialog that is showing and whose content equals the message, so earlier or
        // hidden dialogs are skipped.
        TestBackend.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView content = d == null ? null : d.findViewById(R.id.tv_content);
            return d != null && d.isShowing() && content != null && message.equals(content.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The remark rows of every date group, in order. */
    private static java.util.List<View> remarks(RecyclerView groups) {
        // Lays out the outer list and then each group's inner rv_content list, because view
        // holders exist only for laid-out rows.
        java.util.List<View> out = new java.util.ArrayList<>();
        layout(groups);
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++) {
            RecyclerView inner = groups.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rv_content);
            layout(inner);
            for (int j = 0; j < inner.getAdapter().getItemCount(); j++) out.add(inner.findViewHolderForAdapterPosition(j).itemView);
        }
        return out;
    }

    /**
     * Reads the list of that pager page from the adapter's cached fragment once the wait below has
     * seen it.
     */
    private static RecyclerView tab(TaskListActivity list, int position) throws Exception {
        ViewPager pager = list.findViewById(R.id.vp_list);
        TabFragmentAdapter<?> adapter = (TabFragmentAdapter<?>) pager.getAdapter();
        // SmartRecyclerView puts its list in only once the first answer came.
        TestBackend.idleUntil(() -> adapter.getCachedFragment(position).getView().findViewById(R.id.mRecyclerView) != null);
        return adapter.getCachedFragment(position).getView().findViewById(R.id.mRecyclerView);
    }

    /**
     * Uses a fixed exact size of 1080 by 1920; rows outside it would have no view holder, and
     * findViewHolderForAdapterPosition would return null.
     */
    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }
}
