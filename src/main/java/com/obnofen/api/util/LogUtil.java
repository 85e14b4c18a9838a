/*
 * A static on/off switch in front of android.util.Log; every logging call checks enabled first,
 * and null messages print as "null".
 */
package com.obnofen.api.util;

import android.util.Log;

/**
 * The SDK's log, off until the client option enables it.
 */
public class LogUtil {

    private static final String TAG = "CmccLocation";
    /**
     * Volatile, so a switch made on one thread is seen by logging on others.
     */
    private static volatile boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
