/*
 * Tests the profile screen reached from the home screen's user icon: real-name certification, log
 * out, change password and the update check. setUp logs in through HomeFlow, waits for the account
 * to load and then opens MyInfoActivity. Only after that does it swap RxJava's computation
 * scheduler for a TestScheduler that the submit helper steps past the throttle. Results are read
 * from the profile's texts, started intents, toasts and the server's store. A Robolectric shadow
 * of Beta records update-check calls instead of running them.
 */
package iot.chinamobile.iotchannel.homeModule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.h5Module.activity.FileWebViewActivity;
import iot.chinamobile.iotchannel.homeModule.helper.Md5Hasher;
import com.tencent.bugly.beta.Beta;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import pritania.kotlin.netlibrary.utils.SpUtils;

/** The profile (the home screen's user icon → MyInfoActivity): real-name certification, log out, change password, update check. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String NEW_PASSWORD = "Change#2027";
    private BackendServer server;
    private MainActivity main;
    private MyInfoActivity profile;
    /** The clock of the buttons' click throttle (one click a 1.2 s). */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Logging in runs before the test clock is installed, so its clicks use RxJava's normal
        // scheduler.
        main = HomeFlow.loginToMain(app, server);
        // The profile gets the account the sales tab loaded: its withdrawal tile shows once it came.
        TestBackend.idleUntil(() -> HomeFlow.tile(main, "余额提现") != null);
        // From here on, code asking RxJava for the computation scheduler gets the test clock, so
        // the profile screens' throttles can be stepped.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        main.findViewById(R.id.userIcon).performClick();
        profile = Robolectric.buildActivity(MyInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void realNameCertificationOpensTheSigningPageTheServerNames() throws Exception {
        assertEquals("张销售", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        // The number shows its first three and last four digits, with the middle four masked.
        assertEquals("138****0001", ((TextView) profile.findViewById(R.id.tv_mobile_number)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_real_name).getVisibility());
        TextView state = profile.findViewById(R.id.tv_certification);
        // The certification state arrives from the server asynchronously.
        TestBackend.idleUntil(() -> "未认证".equals(state.getText().toString()));

        profile.findViewById(R.id.rl_real_name).performClick();
        CertificationActivity certification = Robolectric.buildActivity(CertificationActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, certification.findViewById(R.id.btn_identification).getVisibility());
        certification.findViewById(R.id.btn_identification).performClick();
        // The button starts the signing page for a result, so its intent is read from the
        // for-result record.
        Intent signing = shadowOf(certification).getNextStartedActivityForResult().intent;
        assertEquals(FileWebViewActivity.class.getName(), signing.getComponent().getClassName());
        // The expected address is the one the server store holds for u1001, so the page must load
        // what the server names.
        String signUrl = server.store.find("homeSignInfos", "userId", "u1001").get("signUrl").getAsString();
        FileWebViewActivity page = Robolectric.buildActivity(FileWebViewActivity.class, signing).setup().get();
        assertEquals(signUrl, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToLogin() throws Exception {
        String token = SpUtils.getToken("login_user_authorization");
        profile.findViewById(R.id.layout_myinfo_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否确定退出登录？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_btn_ok).performClick();

        TestBackend.idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), login.getComponent().getClassName());
        // The flag is tested by bitmask, so other flags on the intent do not affect the check.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // After logout the server no longer resolves the old token to a user.
        assertNull(server.store.userByToken(token));
    }

    @Test
    public void changeThePasswordThenLogInAgain() throws Exception {
        profile.findViewById(R.id.layout_modify_pwd).performClick();
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // An empty old password is refused on the screen before any request.
        assertEquals("原密码不能为空", submit(screen));
        type(screen, R.id.verifycodeEditText, "Wrong@2026");
        type(screen, R.id.pawsswordEditText, NEW_PASSWORD);
        type(screen, R.id.pawsswordAgaginEditText, "Change#2028");
        // A new and confirm password that differ are refused locally.
        assertEquals("新密码和确认密码不一致", submit(screen));
        type(screen, R.id.pawsswordAgaginEditText, NEW_PASSWORD);
        // The fields now agree, so the request reaches the server, which rejects the wrong old
        // password asynchronously.
        submit(screen);
        TestBackend.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // With the seeded password as the old one, the change succeeds and the screen moves to
        // login.
        type(screen, R.id.verifycodeEditText, TestBackend.PASSWORD);
        submit(screen);
        TestBackend.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("密码修改成功，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivityNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The server keeps the MD5 digest, so the new password is checked hashed the same way.
        assertEquals(Md5Hasher.INSTANCE.digestMd5(NEW_PASSWORD), server.store.find("users", "userId", "u1001").get("password").getAsString());
    }

    /**
     * Bugly's upgrade service (its server, and Beta's start, which needs the app's own process name)
     * can't be had under Robolectric, so this records what the app asks of it: [manual, silent].
     */
    @Implements(Beta.class)
    public static class UpgradeRequests {
        /**
         * Each entry is [manual, silent]; the list is static because Robolectric calls the static
         * shadow method without an instance.
         */
        static final List<List<Boolean>> asked = new ArrayList<>();

        @Implementation
        protected static void checkUpgrade(boolean manual, boolean silent) {
            asked.add(Arrays.asList(manual, silent));
        }
    }

    @Test
    @Config(shadows = UpgradeRequests.class)
    public void updateCheckAsksBuglyAsTheUsersOwnRequest() {
        // The login screen and the home screen checked quietly on their own.
        List<List<Boolean>> asked = UpgradeRequests.asked;
        // before counts the calls made during setUp, while the login, home and profile screens
        // were opened.
        int before = asked.size();
        // The last two calls before the click are both quiet checks.
        assertEquals(Arrays.asList(false, false), asked.get(before - 1));
        assertEquals(Arrays.asList(false, false), asked.get(before - 2));

        profile.findViewById(R.id.layout_check_update).performClick();
        // The sublist from before holds only calls made by the click, which must be exactly one
        // manual, non-silent check.
        assertEquals(Arrays.asList(Arrays.asList(true, false)), asked.subList(before, asked.size()));
    }

    private static void type(ModifyPwdActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String submit(ModifyPwdActivity screen) {
        // Clearing earlier toasts makes the return null when the click shows none.
        ShadowToast.reset();
        // Two seconds is past the 1.2 s throttle, so each submit is delivered.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
