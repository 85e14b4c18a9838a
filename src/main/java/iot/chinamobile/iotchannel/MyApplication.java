/*
 * Sets up process-wide services when the app starts and hands them out through a static instance.
 * onCreate gives WebView data a per-process directory, initialises libraries, starts a cached
 * Flutter engine with a method channel, creates the location service and installs a default HTTPS
 * socket factory. The user record, token and permission map are read and written through the cache
 * helpers. The permission map is loaded lazily on its first query and then kept in memory.
 * getInstance returns null until onCreate has run.
 */
package iot.chinamobile.iotchannel;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.WebView;

import com.orhanobut.hawk.Hawk;
import com.qw.soul.permission.SoulPermission;
import com.tencent.bugly.Bugly;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import iot.chinamobile.iotchannel.constants.Constact;
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean;
import iot.chinamobile.iotchannel.utils.CacheUtils;

import pritania.kotlin.netlibrary.AppContext;
import pritania.kotlin.netlibrary.utils.SpUtils;
import app.location2.LocationService;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate right after the WebView directory step, so it is null for anything
     * running before that point.
     */
    public static MyApplication instance;
    public LocationService locationService;
    /**
     * Created in initFlutterEngine, so getMethodChannel returns null until onCreate has reached
     * that call.
     */
    private MethodChannel methodChannel;

    /**
     * 用于做权限校验
     * 值 1:有 0：无
     */
    public HashMap<String, Integer> permissionData;

    public void destroyFlutter() {
    }

    /**
     * Replies only when the method name equals the dismiss constant, echoing that name back as the
     * success value; any other method name gets no reply from this handler.
     */
    private static void handleDismissCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.contentEquals(Constact.FLUTTER_NATIVE_METHOD_DISMISS)) {//关闭原生界面
            result.success(Constact.FLUTTER_NATIVE_METHOD_DISMISS);
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public MethodChannel getMethodChannel() {
        return methodChannel;
    }

    public UserInfoBean getUserBean() {
        // Reads the cached login user name first and uses it as the key for the user record, so
        // the result follows whichever name was saved last.
        return CacheUtils.getUserInfo(CacheUtils.getString(Constact.LOGIN_USER_NAME));
    }

    public void setUserBean(UserInfoBean userBean) {
        // The record is filed under whatever login name is cached at the moment of the call.
        CacheUtils.putUserInfo(CacheUtils.getString(Constact.LOGIN_USER_NAME), userBean);
    }

    public void setToken(String token) {
        SpUtils.saveString(getBaseContext(), token, Constact.LOGIN_USER_AUTHORIZATION);
    }


    public void dealH5DataDirectory() {
        // On Android P and later, gives this process's WebView data a directory suffix named after
        // the process, so processes of the app don't share one WebView directory; the suffix has
        // to be set before any WebView is created in the process, and any exception is printed
        // while startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WebView.setDataDirectorySuffix(getCurrentProcessName(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 得到当前进程的名字，不一定是当前的包名
     */
    public static String getCurrentProcessName(Context cxt) {
        // Matches this process id against the running app processes; returns null when the
        // activity manager is unavailable or no entry carries this pid.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : activityManager.getRunningAppProcesses()) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    public int getUserPermission(String key) {
        // The first call loads the cached map into the field; if the cache yields null the field
        // stays null and the load is tried again on the next call. A missing map or key gives 0,
        // otherwise the stored value, e.g. {"x":1} gives 1 for "x" and 0 for "y".
        if (this.permissionData == null) {
            this.permissionData = CacheUtils.getHashMap(Constact.KEY_USER_PERMISSION);
        }

        if (this.permissionData == null) {
            return 0;
        }

        if (this.permissionData.get(key) == null) {
            return 0;
        } else {
            return this.permissionData.get(key);
        }
    }

    public boolean getUserPermissionBoolean(String key) {
        // Same lazy load as getUserPermission, but only a stored value of exactly 1 gives true; a
        // stored 0 or 2, a missing key or a missing map all give false.
        if (this.permissionData == null) {
            this.permissionData = CacheUtils.getHashMap(Constact.KEY_USER_PERMISSION);
        }

        if (this.permissionData == null) {
            return false;
        }

        if (this.permissionData.get(key) == null) {
            return false;
        } else {
            return this.permissionData.get(key) == 1;
        }
    }

    public void handleSSLHandshake() {
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    public void initFlutterEngine() {
        // Runs the default Dart entry point, registers the generated plugins and caches the engine
        // under FLUTTER_ENGINE_ID so screens can attach to this running engine by that id; the
        // channel is bound to the engine's messenger and sends every incoming call to
        // handleDismissCall.
        FlutterEngine flutterEngine = new FlutterEngine(this);
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // 添加到缓存
        FlutterEngineCache.getInstance().put(Constact.FLUTTER_ENGINE_ID, flutterEngine);
        // 添加MethodChannel业务方法
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), Constact.FLUTTER_CHANEL);
        methodChannel.setMethodCallHandler(
                (MethodCall call, MethodChannel.Result result) -> {
                    handleDismissCall(call, result);
                }
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first because the WebView suffix must be set before anything in the process
        // creates a WebView.
        dealH5DataDirectory();
        instance = this;
        SoulPermission.init(this);
        Hawk.init(this).build();
        AppContext.init(this);
        initOptionalModules();
        Bugly.init(getApplicationContext(), BuildConfig.BUGLY_APP_ID, BuildConfig.DEBUG);
        // On API 24 and later, replaces the VM policy with one built from an empty builder, so no
        // VM-level checks are enabled.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        initFlutterEngine();
        locationService = new LocationService(getApplicationContext());
        // Only HTTPS connections created after this call pick up the new default factory; anything
        // opened during the earlier steps used the previous one.
        handleSSLHandshake();
    }

    private void initOptionalModules() {

    }
}
