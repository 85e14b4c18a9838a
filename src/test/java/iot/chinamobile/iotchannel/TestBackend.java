package iot.chinamobile.iotchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import app.user.UserApiHolder;
import backend.BackendServer;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import pritania.kotlin.netlibrary.BaseResponse2;
import pritania.kotlin.netlibrary.utils.SpUtils;

/** Starts the backend stand-in once, points the app at it, and helps tests wait for answers. */
public final class TestBackend {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "Sales@2026";
    private static BackendServer server;

    private TestBackend() {
    }

    /** The running stand-in, its data back at the seed. */
    public static synchronized BackendServer start() throws Exception {
        if (server == null) server = BackendServer.start(0);
        // Set on every start: each Robolectric sandbox has its own server and API proxies.
        System.setProperty("iotchannel.base_url", server.url());
        // The location SDK's server (ProviderState.SERVER_URL) is the stand-in's location part too.
        System.setProperty("obnofen.server_url", server.url().replaceAll("/$", ""));
        server.reset();
        // As on a device, the public folders (Download) lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the storage roots it first met; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return server;
    }

    /** Logs the seeded user in through the app's API by SMS code and keeps the token where the app does. */
    public static void login(Context context) {
        new UserApiHolder().getUserApi().sendSmsCode(PHONE).blockingFirst();
        String code = server.store.sentCodes.get(PHONE);
        BaseResponse2 answer = new UserApiHolder().getUserApi().loginBySms(PHONE, code, 3).blockingFirst();
        SpUtils.putToken(context, answer.getToken(), "login_user_authorization");
    }

    /** Signs the seeded salesman in and keeps his profile where the app reads it (MainActivity does the same). */
    public static void signIn() {
        login(RuntimeEnvironment.getApplication());
        MyApplication.getInstance().setUserBean(new UserApiHolder().getUserApi().queryUserInfo().blockingFirst().getBody());
    }

    /** Runs the steps while the stand-in is down (as with no network), and brings it back on its port after them. */
    public static <T> T whileDown(Callable<T> steps) throws Exception {
        int port = Integer.parseInt(server.url().replaceAll(".*:(\\d+)/", "$1"));
        server.stop();
        try {
            return steps.call();
        } finally {
            server.listen(port);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on an IO thread first). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The screen the given one started, built as the app would build it. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The text a TextView under the given view shows. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list of a SmartRecyclerView, once its first page has come and it shows. */
    public static RecyclerView list(View root) throws InterruptedException {
        idleUntil(() -> {
            RecyclerView rv = root.findViewById(R.id.mRecyclerView);
            // The first row must be data, not SmartRecyclerView's loading footer (view type 10086).
            return rv != null && rv.isAttachedToWindow() && rv.getAdapter().getItemCount() > 0
                    && rv.getAdapter().getItemViewType(0) != 10086;
        });
        return root.findViewById(R.id.mRecyclerView);
    }

    /** A list's row i, after laying the list out at phone size so that its holders are bound. */
    public static View row(RecyclerView rows, int i) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The list's rows, without the loading footer (view type 10086) SmartRecyclerView adds at the end. */
    public static int rowsOf(RecyclerView rv) {
        RecyclerView.Adapter<?> a = rv.getAdapter();
        int n = a == null ? 0 : a.getItemCount();
        return n > 0 && a.getItemViewType(n - 1) == 10086 ? n - 1 : n;
    }
}
