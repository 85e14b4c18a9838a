package iot.chinamobile.iotchannel.areaInfoModule;

import static iot.chinamobile.iotchannel.TestBackend.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.location2.LocationService;
import backend.BackendServer;
import com.baidu.location.LocationClient;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.homeModule.fragment.WorkTableFragment;
import iot.chinamobile.iotchannel.widget.SmartRecyclerView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The customer screens' tests: a logged-in session as the app keeps it, and ways to drive the lists. */
public final class CustomerSession {
    private CustomerSession() {
    }

    /** Logs the seeded user in and keeps the user info where MainActivity keeps it once it arrives. */
    public static BackendServer begin() throws Exception {
        BackendServer server = TestBackend.start();
        TestBackend.signIn();
        return server;
    }

    /**
     * Taps a tile of the home screen's customer grid (WorkTableFragment, as MainActivity shows it)
     * and returns the screen the tile starts.
     */
    public static <T extends Activity> T openTile(String title, Class<T> type) throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WorkTableFragment tiles = WorkTableFragment.Companion.create("工作台");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tiles).commitNow();
        clickText(tiles.requireView().findViewById(R.id.rvAreaFunc), title);
        return follow(host, type);
    }

    /**
     * Puts the device at a place: location permission granted, the network provider on and the
     * last known fix there, on the LocationManager of the app and of the context the shared
     * location client (LocationService's, made once per process) was made with.
     */
    public static void placeDevice(double lat, double lng) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Field clientField = LocationService.class.getDeclaredField("client");
        clientField.setAccessible(true);
        Field contextField = LocationClient.class.getDeclaredField("context");
        contextField.setAccessible(true);
        Context clientContext = (Context) contextField.get(clientField.get(null));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        for (Context c : new Context[] {app, clientContext}) {
            LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        }
    }

    /** Hands a picker's result back to the screen that asked for it. */
    public static void returnResult(Activity caller, Activity picker) {
        ShadowActivity p = shadowOf(picker);
        shadowOf(caller).receiveResult(picker.getIntent(), p.getResultCode(), p.getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * In the search picker the caller just started (et_search, mRecyclerView, btnStart): waits for its first
     * n rows, searches the key, picks the one row found, confirms, and hands the choice back to the caller.
     */
    public static void pickBySearch(Activity caller, Class<? extends Activity> pickerType, int n, String key) throws InterruptedException {
        Activity picker = follow(caller, pickerType);
        SmartRecyclerView rows = picker.findViewById(R.id.mRecyclerView);
        awaitRows(rows, n, R.id.tvName);
        ((EditText) picker.findViewById(R.id.et_search)).setText(key);
        picker.findViewById(R.id.tv_search).performClick();
        awaitRows(rows, 1, R.id.tvName);
        clickRow(rows, 0);
        picker.findViewById(R.id.btnStart).performClick();
        assertTrue(picker.isFinishing());
        returnResult(caller, picker);
    }

    /**
     * Starts the search picker the caller just asked for while the server is down: the failed first page
     * shows the error view (加载失败), and its retry (tv_refresh) lists the n rows once the server is back.
     */
    public static void pickerRetriesAFailedLoad(Activity caller, Class<? extends Activity> pickerType, int n) throws Exception {
        SmartRecyclerView rows = TestBackend.whileDown(() -> {
            SmartRecyclerView list = follow(caller, pickerType).findViewById(R.id.mRecyclerView);
            TestBackend.idleUntil(() -> list.findViewById(R.id.tv_list_bg) != null
                    && "加载失败，点击重试".equals(TestBackend.text(list, R.id.tv_list_bg)));
            return list;
        });
        rows.findViewById(R.id.tv_refresh).performClick();
        awaitRows(rows, n, R.id.tvName);
    }

    /** On a list's search screen (mEtSearchKey, mSmartRV): searches the key, expects only the row titled found, and opens it. */
    public static <T extends Activity> T openFound(Activity search, String key, String found, Class<T> opens) throws InterruptedException {
        ((EditText) search.findViewById(R.id.mEtSearchKey)).setText(key);
        search.findViewById(R.id.tv_search).performClick();
        SmartRecyclerView rows = search.findViewById(R.id.mSmartRV);
        assertEquals(List.of(found), awaitRows(rows, 1, R.id.tv_area_title));
        clickRow(rows, 0);
        return follow(search, opens);
    }

    /** The RecyclerView a SmartRecyclerView shows its rows in. */
    public static RecyclerView rows(SmartRecyclerView list) {
        return ((View) list.getRecyclerView()).findViewById(R.id.mRecyclerView);
    }

    /** Waits until the list holds n rows (not counting its footer) and returns their texts. */
    public static List<String> awaitRows(SmartRecyclerView list, int n, int textId) throws InterruptedException {
        RecyclerView rv = rows(list);
        TestBackend.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() - 1 == n
                && (n == 0 || rv.findViewHolderForAdapterPosition(n - 1) != null));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    public static void clickRow(SmartRecyclerView list, int i) {
        rows(list).findViewHolderForAdapterPosition(i).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The first view of the given type in the tree. */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the row showing the text in a RecyclerView, once it is there. */
    public static void clickText(RecyclerView rv, String text) throws InterruptedException {
        TestBackend.idleUntil(() -> rowWith(rv, text) != null);
        clickable(rowWith(rv, text)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The row itself, or the first view inside it that has a click listener. */
    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    private static View rowWith(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            List<TextView> texts = new ArrayList<>();
            collect(row, texts);
            for (TextView t : texts) if (text.equals(t.getText().toString())) return row;
        }
        return null;
    }

    private static void collect(View v, List<TextView> into) {
        if (v instanceof TextView) into.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
        }
    }

    /** The latest dialog, once one is showing. */
    public static Dialog awaitDialog() throws InterruptedException {
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
