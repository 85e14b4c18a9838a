package iot.chinamobile.iotchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import iot.chinamobile.iotchannel.homeModule.activity.SplashActivity;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start from its launcher: MyApplication.onCreate runs whole, SplashActivity asks the
 * stand-in server for the signature, and the integrity check refuses (the stand-in has no signature
 * and forges none). `mvn -B -ntp test -Dtest=StartTest` prints the first screen's texts and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void theAppStartsAndTheSplashCheckRefuses() throws Exception {
        // Must come before the activity is built, because RetrofitManager takes its base URL from
        // the iotchannel.base_url property set here.
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric has created the manifest's application, so MyApplication.onCreate has
        // already run.
        assertSame(app, MyApplication.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup drives create, start and resume; the signature answer comes on another thread.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs the main looper for up to 10 s until any dialog exists.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("应用校验异常，请前往官方下载", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        show(splash.getWindow().getDecorView(), dialog.getWindow().getDecorView());

        dialog.findViewById(R.id.tv_btn_ok).performClick();
        // OK on this dialog ends the splash screen instead of moving on.
        assertTrue(splash.isFinishing());
    }

    /** Prints the texts on the screen and draws it, the dialog over the activity, to target/start.png. */
    private static void show(View screen, View dialog) throws Exception {
        // Texts are gathered from the activity, then the dialog, each depth-first.
        List<String> texts = new ArrayList<>();
        texts(screen, texts);
        texts(dialog, texts);
        System.out.println("First screen: " + texts);
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        screen.draw(c);
        // A black layer at alpha 96 of 255 dims the activity, then the canvas shifts so the dialog
        // is drawn centred.
        c.drawARGB(96, 0, 0, 0);
        c.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(c);
        // The path is relative to the working directory, so target/ must exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void texts(View v, List<String> into) {
        // Takes only visible TextViews with text, then recurses into any ViewGroup's children.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        }
    }
}
