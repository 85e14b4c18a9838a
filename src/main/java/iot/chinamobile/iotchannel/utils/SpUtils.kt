package iot.chinamobile.iotchannel.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pritania.kotlin.netlibrary.AppContext
import java.lang.reflect.Type

/**
 * 本地缓存 (购物车、搜索历史): values are stored as Gson JSON in one SharedPreferences file of the
 * Application from AppContext. Before AppContext.init, reads give null and writes are dropped.
 */
object SpUtils {

    private const val FILE_NAME = "iot_channel_cache"

    private val gson = Gson()

    /**
     * The preferences are looked up on every call, so calls made before AppContext.init neither
     * fail nor need a retry later.
     */
    private fun prefs(): SharedPreferences? =
        AppContext.getApplication()?.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    private fun <T> read(key: String, type: Type): T? {
        val json = prefs()?.getString(key, null) ?: return null
        return try {
            // Gson may also return null for a stored JSON null.
            gson.fromJson<T>(json, type)
        } catch (e: Exception) {
            // A value of another shape than asked for counts as absent.
            null
        }
    }

    @JvmStatic
    fun put(key: String, value: Any?) {
        // putString with null removes the key, so a null value reads back as absent. apply updates
        // memory at once, so a read right after sees the new value.
        prefs()?.edit()?.putString(key, value?.let { gson.toJson(it) })?.apply()
    }

    /**
     * The stored value as [type] (e.g. a TypeToken's type), or null.
     */
    @JvmStatic
    fun get(key: String, type: Type): Any? = read<Any>(key, type)

    @JvmStatic
    fun putObject(key: String, value: Any?) = put(key, value)

    @JvmStatic
    fun <T> getObject(key: String, type: Type): T? = read<T>(key, type)

    @JvmStatic
    fun putList(key: String, list: List<String>?) = put(key, list)

    /**
     * This reads the same stored form as getStringList, so a list written by putList or
     * putStringList can be read back by either.
     */
    @JvmStatic
    fun getList(key: String): MutableList<String>? =
        read<ArrayList<String>>(key, object : TypeToken<ArrayList<String>>() {}.type)

    @JvmStatic
    fun putStringList(key: String, list: List<String>?) = put(key, list)

    @JvmStatic
    fun getStringList(key: String): ArrayList<String>? =
        read<ArrayList<String>>(key, object : TypeToken<ArrayList<String>>() {}.type)

    @JvmStatic
    fun remove(key: String) {
        prefs()?.edit()?.remove(key)?.apply()
    }
}
