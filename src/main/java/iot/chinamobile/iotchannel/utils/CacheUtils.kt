package iot.chinamobile.iotchannel.utils

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean
import java.lang.reflect.Type

/**
 * 基于Hawk的本地缓存: 字符串、搜索历史列表、用户信息、权限表 (HashMap<String, Int>).
 *
 * Hawk must be built (MyApplication.onCreate) before any call. Hawk keeps the element type of a
 * stored list or map, so a read gives back the types that were put.
 */
object CacheUtils {

    private const val USER_INFO_PREFIX = "user_info_"

    private val gson = Gson()

    @JvmStatic
    fun getString(key: String): String? = Hawk.get<String>(key, null)

    @JvmStatic
    fun put(key: String, value: Any?) {
        // Putting null deletes the key, so a later get returns null instead of a stored null.
        if (value == null) {
            Hawk.delete(key)
        } else {
            Hawk.put(key, value)
        }
    }

    @JvmStatic
    fun <T> get(key: String): T? = Hawk.get<T>(key, null)

    /**
     * The stored value converted to [type] (e.g. a TypeToken's type), or null when nothing is stored.
     */
    @JvmStatic
    fun get(key: String, type: Type): Any? {
        val value = Hawk.get<Any>(key, null) ?: return null
        // The value goes through JSON and back, so one stored as one class can be read as another
        // class of the same shape.
        return gson.fromJson<Any>(gson.toJson(value), type)
    }

    @JvmStatic
    fun <T> getList(key: String): ArrayList<T>? {
        val list = Hawk.get<List<T>>(key, null) ?: return null
        // An ArrayList is returned as it is; any other list is copied into a new ArrayList.
        return if (list is ArrayList<T>) list else ArrayList(list)
    }

    @JvmStatic
    fun <T> getArrayList(key: String): ArrayList<T>? = getList(key)

    /**
     * The list is stored as an ArrayList copy, the type getList hands back.
     */
    @JvmStatic
    fun <T> putList(key: String, list: List<T>?) = put(key, list?.let { ArrayList(it) })

    @JvmStatic
    fun <T> saveList(key: String, list: List<T>?) = putList(key, list)

    /**
     * 权限表: permission expression to 1 (granted) or 0.
     */
    @JvmStatic
    fun saveMap(key: String, map: Map<String, Int>?) = put(key, map?.let { HashMap(it) })

    @JvmStatic
    fun getHashMap(key: String): HashMap<String, Int>? {
        val map = Hawk.get<Map<String, Int>>(key, null) ?: return null
        return if (map is HashMap<String, Int>) map else HashMap(map)
    }

    /**
     * The info of the user logged in under [userName] (MyApplication passes the cached login name).
     */
    @JvmStatic
    fun getUserInfo(userName: String?): UserInfoBean? = Hawk.get<UserInfoBean>(USER_INFO_PREFIX + userName, null)

    /**
     * A null userName gives the key "user_info_null", the same on put and get.
     */
    @JvmStatic
    fun putUserInfo(userName: String?, userInfo: UserInfoBean?) = put(USER_INFO_PREFIX + userName, userInfo)

    /**
     * True on the first start after install (the privacy agreement must then be ticked anew);
     * records that the app has been opened, so later calls give false.
     */
    @JvmStatic
    fun shouldResetAgreement(): Boolean {
        // The flag defaults to true, so a missing key means the first start.
        val firstOpen = Hawk.get(Constact.KEY_ISFIRST_OPEN, true)
        if (firstOpen) {
            // The flag is written before returning, so a second call during the same start already
            // gets false.
            Hawk.put(Constact.KEY_ISFIRST_OPEN, false)
        }
        return firstOpen
    }
}
