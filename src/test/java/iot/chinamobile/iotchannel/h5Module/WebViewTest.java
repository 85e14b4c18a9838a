/*
 * Exercises the two web screens through Robolectric's WebView shadow. Each screen is built from an
 * intent carrying URL and title extras. The tests then call the WebViewClient and WebChromeClient
 * the screen installed, in the way a page would trigger them. The checks cover link handling, the
 * logout and close commands, and how the file chooser's result reaches the page's callback.
 */
package iot.chinamobile.iotchannel.h5Module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.h5Module.activity.FileWebViewActivity;
import iot.chinamobile.iotchannel.h5Module.activity.WebViewActivity;
import iot.chinamobile.iotchannel.homeModule.activity.LoginActivityNew;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Web pages: WebViewActivity (its logout link) and FileWebViewActivity (its file chooser). */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * The application context used to build the intents that start both screens.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPageLoadsLinksInPlaceAndItsLogoutLinkGoesToLogin() throws Exception {
        // As the operations-data header opens it: a page of the H5 site with a title.
        Intent open = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.getINTENT_URL(), "operationView?token=t&nowDeptCode=D440100")
                .putExtra(WebViewActivity.getINTENT_TITLE(), "运营数据");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The relative URL extra is loaded after the H5 site's base address, with its query string
        // unchanged.
        assertEquals("https://apph5.marketing.example/operationView?token=t&nowDeptCode=D440100", shadowOf(web).getLastLoadedUrl());
        assertEquals("运营数据", ((TextView) page.findViewById(R.id.head_title)).getText().toString());

        // Returning true means the screen handles the link itself by loading it into the same
        // WebView, so the last loaded URL changes.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://apph5.marketing.example/detail"));
        assertEquals("https://apph5.marketing.example/detail", shadowOf(web).getLastLoadedUrl());
        // An sms:action=logout link is treated as a command, not loaded. It shows the expiry toast
        // and starts the login screen with exactly CLEAR_TASK and NEW_TASK set, which clears the
        // back stack.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:action=logout");
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());

        // Without a URL the screen refuses and closes.
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get();
        // A missing URL extra is caught when the screen is created, before anything loads: the
        // screen shows this toast and finishes itself.
        assertEquals("数据异常，请联系管理员", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void theFileChooserHandsThePickedPictureToThePageOrNothing() throws Exception {
        // As the certification screen opens it with the signing page's URL.
        Intent open = new Intent(app, FileWebViewActivity.class).putExtra(WebViewActivity.getINTENT_URL(), "https://sign.example/realname?id=42")
                .putExtra(WebViewActivity.getINTENT_TITLE(), "实名认证");
        FileWebViewActivity page = Robolectric.buildActivity(FileWebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // An absolute URL is loaded as given, unlike the relative one above, which gets the site's
        // base address in front.
        assertEquals("https://sign.example/realname?id=42", shadowOf(web).getLastLoadedUrl());

        List<Uri[]> answers = new ArrayList<>();
        // Each value the screen passes back is appended to answers. This lets the test check how
        // many answers came back and what each held, including a null.
        ValueCallback<Uri[]> callback = answers::add;
        // Returning true means the screen accepted the request. It answers by starting a chooser
        // for a result, which wraps, under EXTRA_INTENT, a GET_CONTENT request for images.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // receiveResult passes the chooser's result to the screen. The picked URI reaches the
        // callback as a one-element array.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[] {picture}, answers.get(0));

        // Cancelled: the page's request is answered with nothing.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // For a cancelled result the callback gets null, so the page's pending request is still
        // answered, and the list grows to 2.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        // The page's close command ends the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:action=close");
        // An sms:action=close link finishes the screen.
        assertTrue(page.isFinishing());
    }
}
