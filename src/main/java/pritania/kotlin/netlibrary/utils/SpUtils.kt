package pritania.kotlin.netlibrary.utils

import android.content.Context
import android.content.SharedPreferences
import pritania.kotlin.netlibrary.AppContext

/**
 * Key/value store of the app (login token, saved user name and password, chosen store), kept in
 * one SharedPreferences file. Calls without a context use the Application from AppContext; before
 * AppContext.init they read empty values and write nothing.
 */
object SpUtils {
    private const val FILE_NAME = "iot_channel_sp"
    private const val KEY_STORE_DEPT_CODE = "store_dept_code"

    /**
     * Returns null only when no context is given and AppContext has no Application yet.
     */
    private fun prefs(context: Context? = null): SharedPreferences? {
        val ctx = context ?: AppContext.getApplication() ?: return null
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    private fun write(context: Context?, key: String, value: String?) {
        // apply writes to disk later, but a read right after already sees the new value.
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }

    private fun read(context: Context?, key: String): String? = prefs(context)?.getString(key, null)

    /** Saves a string: note the argument order (value, then key). */
    @JvmStatic
    fun saveString(context: Context, value: String?, key: String) = write(context, key, value)

    @JvmStatic
    fun put(key: String, value: Any?) = write(null, key, value?.toString())

    /**
     * get, getString and getValue all read the same way: a missing value or a missing store gives
     * "".
     */
    @JvmStatic
    fun get(key: String): String = read(null, key) ?: ""

    @JvmStatic
    fun getString(key: String): String = read(null, key) ?: ""

    @JvmStatic
    fun getValue(key: String): String = read(null, key) ?: ""

    /** Login token, saved as (token, key). */
    @JvmStatic
    fun putToken(context: Context, token: String?, key: String) = write(context, key, token)

    @JvmStatic
    fun getToken(key: String): String = read(null, key) ?: ""

    @JvmStatic
    fun putUserName(context: Context, key: String, userName: String?) = write(context, key, userName)

    /**
     * Unlike the getters above, this returns null when nothing is saved.
     */
    @JvmStatic
    fun getUserName(context: Context, key: String): String? = read(context, key)

    @JvmStatic
    fun putPassword(context: Context, key: String, password: String?) = write(context, key, password)

    @JvmStatic
    fun getPassword(context: Context, key: String): String? = read(context, key)

    /** Dept code of the store chosen on the store tab. */
    @JvmStatic
    fun saveStoreDeptCode(deptCode: String?) = write(null, KEY_STORE_DEPT_CODE, deptCode)

    @JvmStatic
    fun getStoreDeptCode(): String? = read(null, KEY_STORE_DEPT_CODE)

    /** Drops everything saved (log out, password changed). */
    @JvmStatic
    fun clear() {
        // Clears the whole file, token included, so later requests go out without an Authorization
        // header.
        prefs()?.edit()?.clear()?.apply()
    }
}
