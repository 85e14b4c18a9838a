/*
 * Wraps one Baidu LocationClient that every instance shares through the companion object. The
 * first construction creates it with the default option, and later constructions reuse it and
 * ignore the context passed. Start and stop check the started state under a lock, and listeners
 * registered here receive the client's results. applyOption stops a running client and sets the
 * caller's option, leaving the client stopped until startClient is called.
 */
package app.location2

import android.content.Context
import android.webkit.WebView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

/**
 * 百度定位服务类
 */
class LocationService(locationContext: Context?) {

    /**
     * The lock belongs to each instance, so only calls on the same instance are serialized; two
     * instances can enter init or start/stop together.
     */
    private val lock = Any()

    init {
        synchronized(lock) {
            if (client == null) {
                client = LocationClient(locationContext)
                client!!.setLocOption(buildDefaultOption()) /* 保证配置项 */
            }
        }
    }

    /**
     * The option is built once and the same object is returned on later calls. It asks for bd09ll
     * coordinates, a scan span of 3000, and address and POI data; LocationListener reads the
     * street text from that address data.
     */
    private fun buildDefaultOption(): LocationClientOption? {
        if (defaultOption == null) {
            defaultOption = LocationClientOption()
            val option = defaultOption
            option!!.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
            option.setCoorType("bd09ll")
            option.setScanSpan(3000)
            option.setIsNeedAddress(true)
            option.setIsNeedLocationDescribe(true)
            option.setNeedDeviceDirect(false)
            option.setLocationNotify(false)
            option.setIgnoreKillProcess(true)
            option.setIsNeedLocationDescribe(true)
            option.setIsNeedLocationPoiList(true)
            option.SetIgnoreCacheException(false)
            option.setOpenGps(true)
            option.setIsNeedAltitude(false)
        }
        return defaultOption
    }

    fun disableAssistant() {
        client?.disableAssistantLocation()
    }

    fun enableAssistant(webView: WebView?) {
        client?.enableAssistantLocation(webView)
    }

    /**
     * Creates an empty custom option on first call. It is not applied to the client until it is
     * passed to applyOption.
     */
    fun getCustomOption(): LocationClientOption? {
        if (customOption == null) {
            customOption = LocationClientOption()
        }
        return customOption
    }

    fun getVersion(): String? {
        return client?.getVersion()
    }

    fun requestLocation() {
        client?.requestLocation()
    }

    fun startClient() {
        synchronized(lock) {
            if (client != null && !client!!.isStarted) {
                client!!.start()
            }
        }
    }

    fun stopClient() {
        synchronized(lock) {
            if (client != null && client!!.isStarted) {
                client!!.stop()
            }
        }
    }

    fun isStarted(): Boolean {
        return client!!.isStarted
    }

    fun requestHotSpot(): Boolean {
        return client!!.requestHotSpotState()
    }

    fun registerListener(listener: BDAbstractLocationListener?): Boolean {
        var isSuccess = false
        if (listener != null) {
            client!!.registerLocationListener(listener)
            isSuccess = true
        }
        return isSuccess
    }

    fun unregisterListener(listener: BDAbstractLocationListener?) {
        if (listener != null) {
            client!!.unRegisterLocationListener(listener)
        }
    }

    companion object {
        private var defaultOption: LocationClientOption? = null
        private var customOption: LocationClientOption? = null
        private var client: LocationClient? = null

        fun applyOption(option: LocationClientOption?): Boolean {
            // A null option leaves the client and customOption unchanged.
            if (option != null) {
                if (client!!.isStarted) {
                    client!!.stop()
                }
                customOption = option
                client!!.setLocOption(option)
            }
            return false
        }
    }
}
