/*
 * Tests the visit sign-in screen and the visit list against the backend's visits table. Visits are
 * either created through VisitSignActivity or seeded straight into the store by visitThisMonth,
 * which stamps them with the current time so the month list shows them. Photo choice is simulated
 * without a camera: pickPhotos taps the grid's add slot, answers the image picker's chooser with a
 * ClipData of small PNG files written by photo, and forwards the picker's result back to the
 * screen. Grids and lists are measured and laid out before view holders are looked up, since
 * holders only exist after layout.
 */
package iot.chinamobile.iotchannel.visitSign;

import static iot.chinamobile.iotchannel.TestBackend.rowsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ui.ImageGridActivity;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.visitSign.activity.VisitSignActivity;
import iot.chinamobile.iotchannel.visitSign.activity.VisitSignListActivity;
import iot.chinamobile.iotchannel.visitSign.adapter.GridImageAdapter;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Visit sign-in: record a visit with photos, list the month's visits, view, edit and delete one. */
@RunWith(RobolectricTestRunner.class)
public class VisitSignTest {
    /**
     * In-process backend; assertions read and check its visits table.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts the test backend and signs in before building a screen.
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        TestBackend.signIn();
    }

    @Test
    public void recordAVisitWithTwoPhotos() throws Exception {
        // The workbench tile 拜访签到 opens the screen with no extras: a new visit.
        VisitSignActivity screen = Robolectric.buildActivity(VisitSignActivity.class, new Intent(app, VisitSignActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.et_visit_customer)).setText("白云万达智能家居店");
        ((EditText) screen.findViewById(R.id.et_visit_content)).setText("推荐物联网门锁套餐，店长有意向");

        pickPhotos(screen, "shop_front.png", "shop_shelf.png");
        // The counter shows how many photos are chosen, not how many grid cells there are.
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_selected)).getText().toString());

        screen.findViewById(R.id.btn_submit).performClick();
        // Submitting is asynchronous, and the screen finishes itself once the backend accepts the
        // visit.
        TestBackend.idleUntil(screen::isFinishing);
        assertEquals("拜访签到成功", ShadowToast.getTextOfLatestToast());
        JsonObject visit = last(server.store.table("visits"));
        assertEquals("白云万达智能家居店", visit.get("visitCustomer").getAsString());
        assertEquals("u1001", visit.get("employeeId").getAsString());
        JsonArray pictures = visit.getAsJsonArray("workBenchVisitPictures");
        assertEquals(2, pictures.size());
        // Stored picture URLs keep the picked file name after an underscore, and their order
        // follows the order the photos were picked in.
        assertTrue(pictures.get(0).getAsJsonObject().get("pictureUrl").getAsString().contains("_shop_front."));
        assertTrue(pictures.get(1).getAsJsonObject().get("pictureUrl").getAsString().contains("_shop_shelf."));
    }

    @Test
    public void deletingFromAFullGridBringsBackTheAddSlot() throws Exception {
        VisitSignActivity screen = Robolectric.buildActivity(VisitSignActivity.class, new Intent(app, VisitSignActivity.class)).setup().get();
        RecyclerView grid = pickPhotos(screen, "1.png", "2.png", "3.png", "4.png", "5.png", "6.png", "7.png", "8.png", "9.png");
        // Without a measure and layout pass, findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2400);
        // Nine photos give nine items, so a full grid shows no add slot.
        assertEquals(9, grid.getAdapter().getItemCount());
        // RecyclerView counts the rows by what the adapter announces; a mismatch breaks its animations.
        int[] announced = {9};
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                announced[0] -= count;
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] += count;
            }
        });
        // Deleting the first photo leaves 8 photos plus a returning add slot, so the count stays
        // 9. That only matches if the adapter announces one removal and one insertion: 9 - 1 + 1 =
        // 9.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del).performClick();
        assertEquals(grid.getAdapter().getItemCount(), announced[0]);
        // Lays out again so the holder at position 8 exists for the check below.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2400);
        assertEquals("8", ((TextView) screen.findViewById(R.id.tv_selected)).getText().toString());
        // The last position, 8, now holds the add slot rather than a photo.
        assertEquals(GridImageAdapter.TYPE_ADD, grid.findViewHolderForAdapterPosition(8).getItemViewType());
    }

    @Test
    public void listTheMonthViewEditAndDeleteAVisit() throws Exception {
        // The seeded object is the one the store holds, so later edits made by the server show up
        // on it.
        JsonObject visit = visitThisMonth("越秀公园便利店", "/visit/2026/12/1_door.jpg");
        // The sign-in screen's list icon opens the records of the current month.
        VisitSignActivity sign = Robolectric.buildActivity(VisitSignActivity.class, new Intent(app, VisitSignActivity.class)).setup().get();
        sign.findViewById(R.id.iv_action_option).performClick();
        // Builds the list from the exact intent the list icon started.
        VisitSignListActivity list = Robolectric.buildActivity(VisitSignListActivity.class, shadowOf(sign).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        // The list loads from the backend asynchronously; this waits for the one seeded visit.
        TestBackend.idleUntil(() -> rowsOf(rows) == 1);
        assertEquals("1", ((TextView) list.findViewById(R.id.countText)).getText().toString());
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("对象:越秀公园便利店", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());

        // A row opens the visit read-only; 修改 makes it editable, 保存 sends the change.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The row opens the sign screen in mode 3, the mode the later steps use to view an
        // existing visit.
        assertEquals(3, open.getIntExtra(VisitSignActivity.TYPE_KEY, 0));
        VisitSignActivity view = Robolectric.buildActivity(VisitSignActivity.class, open).setup().get();
        EditText content = view.findViewById(R.id.et_visit_content);
        // The visit's details arrive asynchronously, so this waits until the content field is
        // filled.
        TestBackend.idleUntil(() -> content.getText().length() > 0);
        assertEquals("回访门店物联网卡开通情况", content.getText().toString());
        // One TextView serves as both the edit toggle and the save button, and its label tells
        // which mode it is in.
        TextView modify = view.findViewById(R.id.tv_removeAll);
        assertEquals("修改", modify.getText().toString());
        modify.performClick();
        assertEquals("保存", modify.getText().toString());
        content.setText("回访门店物联网卡开通情况，追加50张");
        modify.performClick();
        // Saving is asynchronous, and the label returns to the edit label once the backend accepts
        // the change.
        TestBackend.idleUntil(() -> "修改".equals(modify.getText().toString()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // This reads the seeded object, so it passes only because the store updated that same
        // object in place.
        assertEquals("回访门店物联网卡开通情况，追加50张", visit.get("visitContent").getAsString());
        // Editing the text leaves the visit's existing picture as it was.
        assertEquals("/visit/2026/12/1_door.jpg", visit.getAsJsonArray("workBenchVisitPictures").get(0).getAsJsonObject().get("pictureUrl").getAsString());

        // The list adapter from earlier is still live, so its first row's delete icon works
        // without reopening the list.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否确认删除？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_btn_ok).performClick();
        TestBackend.idleUntil(() -> rowsOf(rows) == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The store is searched by visitId, the field visitThisMonth copies from the generated id.
        assertNull(server.store.find("visits", "visitId", visit.get("visitId").getAsString()));
    }

    @Test
    public void aMonthOfMoreThanOnePageListsEveryVisit() throws Exception {
        // Twelve visits are enough to spread the month over more than one page.
        for (int i = 0; i < 12; i++) visitThisMonth("门店" + i, "/visit/2026/12/" + i + "_door.jpg");
        VisitSignListActivity list = Robolectric.buildActivity(VisitSignListActivity.class, new Intent(app, VisitSignListActivity.class)).setup().get();
        RecyclerView rows = TestBackend.list(list.getWindow().getDecorView());
        // The total count comes with the first answer, before the second page is loaded.
        assertEquals("12", ((TextView) list.findViewById(R.id.countText)).getText().toString());
        // The end of the first page asks for the second, which is added below it.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.scrollToPosition(10);
        // Passes only once the second page is appended and all 12 rows are present.
        TestBackend.idleUntil(() -> rowsOf(rows) == 12);
    }

    @Test
    public void missingFieldsAndUnknownVisitsAreRefused() throws Exception {
        VisitSignActivity screen = Robolectric.buildActivity(VisitSignActivity.class, new Intent(app, VisitSignActivity.class)).setup().get();
        int before = server.store.table("visits").size();
        // Fields are checked in order: the customer first, then the content.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入拜访对象", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_visit_customer)).setText("天河城数码专营店");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入拜访内容", ShadowToast.getTextOfLatestToast());
        // Both refusals happen on the device: the screen stays open and no visit reaches the
        // store.
        assertFalse(screen.isFinishing());
        assertEquals(before, server.store.table("visits").size());

        // A visit that is gone (deleted elsewhere) shows the server's refusal.
        Intent open = new Intent(app, VisitSignActivity.class).putExtra("cur_type", 3).putExtra("visit_id", "V-gone");
        Robolectric.buildActivity(VisitSignActivity.class, open).setup();
        TestBackend.idleUntil(() -> "拜访记录不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Inserts a visit for the signed-in employee directly into the store and returns the stored
     * object.
     */
    private JsonObject visitThisMonth(String customer, String picture) {
        JsonObject v = new JsonObject();
        v.addProperty("employeeId", "u1001");
        v.addProperty("employeeName", "张销售");
        v.addProperty("deptCode", "D440100");
        v.addProperty("visitCustomer", customer);
        v.addProperty("visitContent", "回访门店物联网卡开通情况");
        v.addProperty("visitAddress", "广东省广州市越秀区解放北路");
        // The current time puts the visit in the month the list shows by default.
        v.addProperty("visitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonArray pictures = new JsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("pictureUrl", picture);
        pictures.add(p);
        v.add("workBenchVisitPictures", pictures);
        server.store.insert("visits", v);
        // insert writes the generated id into v, and the list and delete paths look visits up by
        // visitId.
        v.addProperty("visitId", v.get("id").getAsString());
        return v;
    }

    /** Taps the grid's add slot and picks the named photos through the picker; gives the grid. */
    private RecyclerView pickPhotos(VisitSignActivity screen, String... names) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.rv_visit_images);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 400);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fiv).performClick();
        // Captures the picker launch so its result can later be handed back under the same
        // request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        // The picker in turn asks the system chooser for images, and this is the request answered
        // below.
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The first photo creates the ClipData and the rest are appended, so names must hold at
        // least one entry.
        ClipData clip = ClipData.newRawUri("", photo(names[0]));
        for (int i = 1; i < names.length; i++) clip.addItem(new ClipData.Item(photo(names[i])));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, chosen);
        // The picker closes itself once it has the chosen images and passes them on as its own
        // result.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return grid;
    }

    private Uri photo(String name) throws Exception {
        // Files go under the app's files directory in a camera folder, created if missing.
        File dir = new File(app.getFilesDir(), "camera");
        dir.mkdirs();
        File f = new File(dir, name);
        // A small solid-colour bitmap saved as PNG gives the picker a real decodable image file.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /**
     * Throws on an empty list, because index -1 is out of range.
     */
    private static JsonObject last(List<JsonObject> rows) {
        return rows.get(rows.size() - 1);
    }
}
