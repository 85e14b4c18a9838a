/*
 * Holds three public log-level flags and a deprecated debug method that writes msg under a fixed
 * tag instead of the passed one.
 */
package app.log;

import android.util.Log;

public class LogUtils {

    public static boolean verboseEnabled = false;
    public static boolean debugEnabled = false;
    public static boolean infoEnabled = false;



    @Deprecated
    public static void debug(String tag, String msg) {
        Log.d("ContentValues", msg);
    }
}
