package pritania.kotlin.netlibrary.utils

import android.util.Log

/**
 * Logging of the net library and its callers under one tag.
 */
object LogUtils {
    /**
     * Every message from this library and its callers can be found in logcat under this tag.
     */
    private const val TAG = "NetLibrary"

    @JvmStatic
    fun logDebug(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun logInfo(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun logException(msg: String, e: Throwable) {
        Log.e(TAG, msg, e)
    }
}
