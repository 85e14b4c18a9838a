/*
 * Registers location requests against one background service that all callers share. The first
 * register call whose steps all succeed reads the app id and key, starts the service and marks it
 * started. Every successful call then pushes its request onto a static stack. unregister pops the
 * newest request and stops the service only when the stack becomes empty and that request's option
 * asks to kill the process. All state is static, so the whole process shares one context, one id
 * and key pair, and one stack.
 */
package app.location;

import android.content.Context;
import android.content.Intent;

import com.obnofen.api.location.LocationRequest;
import com.obnofen.api.service.CmccService;
import com.obnofen.api.util.DeviceUtils2;

import java.util.ArrayDeque;
import java.util.Deque;

public class KeyProvider {

    private static String appId = "";
    private static String appKey = "";
    private static Deque<LocationRequest> pendingListeners = new ArrayDeque<LocationRequest>();
    private static Context context;
    private static boolean started;

    /**
     * 定位服务注册
     *
     * @return 0 成功；1 context 为空；9 获取 appId/appKey 失败；10 启动定位服务失败
     */
    public static int register(Context context, LocationRequest request) {
        if (context == null) return 1;
        // The context is stored before any step can fail, and unregister later uses whichever
        // context was stored last.
        KeyProvider.context = context;
        // If reading the id and key or starting the service fails, started stays false, so the
        // next register call runs these steps again.
        if (!started) {
            try {
                appId = DeviceUtils2.readAppId(context);
                appKey = DeviceUtils2.readAppKey(context);
            } catch (Exception e) {
                return 9;
            }
            try {
                Intent i = new Intent(context, CmccService.class);
                context.startService(i);
            } catch (Exception e) {
                // 启动移动定位服务异常时抛出
                return 10;
            }
            try {
                started = true;
            } catch (Exception e) {
                return 9;
            }
        }
        pendingListeners.push(request);
        return 0;
    }

    /**
     * 定位服务注销
     */
    public static void unregister() {
        // ArrayDeque.pop throws NoSuchElementException when no request is pending.
        LocationRequest request = pendingListeners.pop();
        if (pendingListeners.size() == 0 && request != null && request.getOption().isKillProcess()) {
            if (context != null) {
                Intent i = new Intent(context, CmccService.class);
                context.stopService(i);
            }
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
