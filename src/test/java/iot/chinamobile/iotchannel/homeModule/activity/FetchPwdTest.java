/*
 * Drives the forgotten-password flow: setUp builds the login screen, taps its forget-password link
 * and builds FetchPwdActivity from the intent it started. Each test then types into its fields and
 * submits against the test backend. Results are read from toasts, from whether the screen
 * finishes, and from the password hash in the server's user store. RxJava's computation scheduler
 * is replaced by a TestScheduler before any screen is built, so the submit helper can step past
 * the button's throttle.
 */
package iot.chinamobile.iotchannel.homeModule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.homeModule.helper.Md5Hasher;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Resetting a forgotten password: 忘记密码？ on the login screen → FetchPwdActivity (SMS code, new password). */
@RunWith(RobolectricTestRunner.class)
public class FetchPwdTest {
    private static final String NEW_PASSWORD = "Reset#2027";
    private BackendServer server;
    private FetchPwdActivity screen;
    /** The clock of the submit button's throttle (one click a 1.2 s). */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        // Installed before the screens are built, so code that asks RxJava for the computation
        // scheduler from here on gets the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, new Intent(app, LoginActivityNew.class)).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        screen = Robolectric.buildActivity(FetchPwdActivity.class, next).setup().get();
    }

    @After
    public void tearDown() {
        // Restores RxJava's default computation scheduler so the test clock does not reach later
        // tests.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void anSmsCodeResetsThePassword() throws Exception {
        type(R.id.phoneEditText, TestBackend.PHONE);
        // Robolectric's looper clock starts at zero; moving it on two seconds gets the countdown
        // button past the opening second in which it ignores clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.countdownBtn).performClick();
        // The SMS request completes in the background; this waits until the server has recorded a
        // code for the phone, which is typed next.
        TestBackend.idleUntil(() -> server.store.sentCodes.containsKey(TestBackend.PHONE));
        type(R.id.verifyCodeEditText, server.store.sentCodes.get(TestBackend.PHONE));
        type(R.id.pawsswordEditText, NEW_PASSWORD);
        type(R.id.pawsswordAgaginEditText, NEW_PASSWORD);
        screen.findViewById(R.id.btn_login).performClick();

        // The reset is asynchronous, so the screen finishing is what signals the toast and the
        // store are ready to check.
        TestBackend.idleUntil(screen::isFinishing);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        assertEquals(Md5Hasher.INSTANCE.digestMd5(NEW_PASSWORD),
                server.store.find("users", "tel", TestBackend.PHONE).get("password").getAsString());
    }

    @Test
    public void badInputAndAWrongCodeAreRefused() throws Exception {
        assertEquals("请输入手机号", submit());
        type(R.id.phoneEditText, "1380000");
        assertEquals("请输入正确的手机号", submit());
        type(R.id.phoneEditText, TestBackend.PHONE);
        assertEquals("请输入验证码", submit());
        // This code is not checked on the screen, only by the server, so the local password rules
        // below are reached first.
        type(R.id.verifyCodeEditText, "000000");
        type(R.id.pawsswordEditText, "short");
        assertEquals("密码格式为:8-16位字符，包含大小写字母、数字以及标点符号（不含空格）至少三种", submit());
        type(R.id.pawsswordEditText, NEW_PASSWORD);
        type(R.id.pawsswordAgaginEditText, "Reset#2028");
        assertEquals("两次输入的密码不一致", submit());

        type(R.id.pawsswordAgaginEditText, NEW_PASSWORD);
        // Every local check now passes, so the request reaches the server; its refusal arrives
        // later as a toast, hence the wait instead of the return value.
        submit();
        TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(Md5Hasher.INSTANCE.digestMd5(TestBackend.PASSWORD),
                server.store.find("users", "tel", TestBackend.PHONE).get("password").getAsString());
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String submit() {
        // Clearing earlier toasts makes the return null when the click shows none.
        ShadowToast.reset();
        // Two seconds is past the 1.2 s throttle window, so this click is never dropped as a
        // repeat.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
