/*
 * Tests LoginActivityNew against the test backend: password login with a captcha read from the
 * server's captcha map, SMS-code login through HomeFlow, and the refusals for empty or malformed
 * fields, a missing phone-state permission, a wrong password and a wrong code. setUp builds a
 * fresh login screen after replacing RxJava's computation scheduler with a TestScheduler.
 * clickLogin steps that clock past the button's throttle and returns the toast the click raised.
 * Success is read from the started intent, the token saved through SpUtils and the permission map
 * cached by CacheUtils.
 */
package iot.chinamobile.iotchannel.homeModule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import backend.UserEndpoints;
import iot.chinamobile.iotchannel.MyApplication;
import iot.chinamobile.iotchannel.R;
import iot.chinamobile.iotchannel.TestBackend;
import iot.chinamobile.iotchannel.utils.CacheUtils;
import java.lang.reflect.Field;
import java.util.HashMap;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import pritania.kotlin.netlibrary.utils.SpUtils;

/** Logging in on LoginActivityNew: by password with the captcha, by SMS code, and the screen's own refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendServer server;
    private Application app;
    private LoginActivityNew login;
    /** The clock of the login button's throttle (it lets one click a 1.2 s through). */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        // Installed before the screen is built, so its button throttle runs on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        login = Robolectric.buildActivity(LoginActivityNew.class, new Intent(app, LoginActivityNew.class)).setup().get();
    }

    @After
    public void tearDown() {
        // Restores RxJava's default scheduler for later tests.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void passwordAndCaptchaLogInCachePermissionsAndOpenTheHome() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        type(R.id.et_phone, TestBackend.PHONE);
        type(R.id.edt_pwd, TestBackend.PASSWORD);
        // The shown captcha is forgotten by the server; a tap on the image asks for a new one.
        captcha();
        UserEndpoints.captchas.clear();
        login.findViewById(R.id.iv_ver_code).performClick();
        // The map was cleared, so this captcha() call waits until the refreshed request registers
        // a captcha under the screen's current uuid.
        type(R.id.et_verify_code, captcha());
        ((CheckBox) login.findViewById(R.id.cb_read)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();

        // Login is asynchronous; the test waits until the screen has started its next activity.
        TestBackend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        String token = SpUtils.getToken("login_user_authorization");
        // The saved token has to map back to the seeded user in the server's store.
        assertEquals("u1001", server.store.userByToken(token).get("userId").getAsString());
        HashMap<String, Integer> permissions = CacheUtils.getHashMap("key_user_permission");
        assertEquals(Integer.valueOf(1), permissions.get("empapp:sxgl:xgxd"));
        assertEquals(Integer.valueOf(1), permissions.get("material:inventory:select"));
        // Only the codes the app knows are kept: the attendance code is not among them.
        assertNull(permissions.get("empapp:gztgl:xxxx"));
    }

    @Test
    public void emptyFieldsAWrongPasswordAndNoPhonePermissionAreRefused() throws Exception {
        // Without READ_PHONE_STATE the click shows a dialog instead of checking fields; the
        // throttle passes a first click, so no clock step is needed.
        login.findViewById(R.id.btn_login).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请前往设置开启电话、设备信息权限,否则登录功能无法正常使用",
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.dismiss();

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("请输入手机号", clickLogin());
        type(R.id.et_phone, TestBackend.PHONE);
        assertEquals("密码不能为空", clickLogin());
        type(R.id.edt_pwd, "abc");
        // "abc" fails the 8-16 character rule, so the format message shows.
        assertEquals("密码格式为:8-16位字符，包含大小写字母、数字以及标点符号（不含空格）至少三种", clickLogin());
        // This password passes the format check but is not the seeded one, so only the server can
        // refuse it.
        type(R.id.edt_pwd, "Wrong@2026");
        assertEquals("请输入验证码", clickLogin());
        type(R.id.et_verify_code, "0000");
        // The code is only checked for presence; the unticked privacy box is the next refusal.
        assertEquals("请先阅读并勾选隐私政策", clickLogin());
        ((CheckBox) login.findViewById(R.id.cb_read)).setChecked(true);

        // A real captcha lets the request pass the captcha check and fail on the password alone.
        type(R.id.et_verify_code, captcha());
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        login.findViewById(R.id.btn_login).performClick();
        TestBackend.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        MainActivity main = HomeFlow.loginToMain(app, server);
        assertNotNull(main);
        assertEquals("u1001", server.store.userByToken(SpUtils.getToken("login_user_authorization")).get("userId").getAsString());
        // getUserPermission returns 1 for a code the login cached.
        assertEquals(1, MyApplication.getInstance().getUserPermission("empapp:mdxs:lsxd"));
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login.findViewById(R.id.phone_login).performClick();
        type(R.id.et_phone, TestBackend.PHONE);
        // No code was requested for this phone, so the server's check fails.
        type(R.id.et_verify_code, "123");
        ((CheckBox) login.findViewById(R.id.cb_read)).setChecked(true);
        // The first click on a fresh screen passes the throttle without a clock step.
        login.findViewById(R.id.btn_login).performClick();
        TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The text of the captcha image the screen asked the stand-in for. */
    private String captcha() throws Exception {
        // The screen's captcha uuid is private, so reflection reads it anew on each call.
        Field f = LoginActivityNew.class.getDeclaredField("uuid");
        f.setAccessible(true);
        String uuid = (String) f.get(login);
        // Waits until the server holds a captcha for that uuid, then returns its text.
        TestBackend.idleUntil(() -> UserEndpoints.captchas.containsKey(uuid));
        return UserEndpoints.captchas.get(uuid);
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private String clickLogin() {
        // Clearing earlier toasts makes the return null when the click shows none.
        ShadowToast.reset();
        // Two seconds is past the 1.2 s throttle, so the click is never dropped as a repeat.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        login.findViewById(R.id.btn_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
