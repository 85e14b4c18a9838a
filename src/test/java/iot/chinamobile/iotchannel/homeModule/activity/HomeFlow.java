package iot.chinamobile.iotchannel.homeModule.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import java.time.Duration;
import org.robolectric.Robolectric;

/** The steps the home tests share: log in on LoginActivityNew as a user does, find a tile by its title. */
final class HomeFlow {
    private HomeFlow() {
    }

    /** Logs the seeded user in by SMS code on LoginActivityNew and builds the MainActivity it opens. */
    static MainActivity loginToMain(Application app, BackendServer server) throws Exception {
        // Without this grant the login click opens the permission dialog instead of logging in
        // (LoginTest checks that dialog).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, new Intent(app, LoginActivityNew.class)).setup().get();
        // Switches the screen to SMS-code login, so et_verify_code below takes the SMS code rather
        // than the captcha.
        login.findViewById(R.id.phone_login).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText(TestBackend.PHONE);
        // CountdownButton drops a click within a second of the clock's start (Robolectric's clock starts at 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login.findViewById(R.id.countdownBtn_msg_log).performClick();
        // The code exists only once the server has recorded a send for this phone, so it is read
        // back from the server's store.
        TestBackend.idleUntil(() -> server.store.sentCodes.containsKey(TestBackend.PHONE));
        ((EditText) login.findViewById(R.id.et_verify_code)).setText(server.store.sentCodes.get(TestBackend.PHONE));
        ((CheckBox) login.findViewById(R.id.cb_read)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // Peek, not get, so the intent is still there for the next line to take.
        TestBackend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        // Robolectric records the start but creates nothing, so MainActivity is built from the
        // recorded intent.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** The clickable tile (FuncAdapter's R.id.layout) titled so, or null while it is not shown. */
    static View tile(View root, String title) {
        // Matches only an R.id.tv_name TextView whose text equals the title exactly, then walks up
        // to the nearest R.id.layout ancestor; with no such ancestor the search goes on.
        if (root.getId() == R.id.tv_name && root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getId() == R.id.layout) return v;
            }
        }
        // Groups that are invisible or gone are skipped, so a tile inside a hidden tab counts as
        // not shown.
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first: the first match in child order wins.
                View found = tile(((ViewGroup) root).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Searches the whole window (decor view), so any tab's visible tiles are found.
     */
    static View tile(Activity activity, String title) {
        // Lets the pending layout frames run (the paused main looper's clock stands still otherwise).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return tile(activity.getWindow().getDecorView(), title);
    }

    /** The tile's badge text, or "" when no badge shows. */
    static String dot(View tile) {
        // The tile must contain R.id.tv_msg_count; a null tile throws NullPointerException.
        TextView count = tile.findViewById(R.id.tv_msg_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }
}
