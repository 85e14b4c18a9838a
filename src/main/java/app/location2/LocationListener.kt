/*
 * Adapts Baidu location results into a simpler abstract callback. GPS, offline and network fixes
 * pass the location, a street-plus-number string and the coordinates. A server error or any other
 * result type passes null, an empty string and 0.0 for both coordinates.
 */
package app.location2

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation

/**
 * 百度定位监听器 基于[BDAbstractLocationListener]
 *
 * @see LocationService     定位类
 */
abstract class LocationListener : BDAbstractLocationListener() {
    override fun onReceiveLocation(location: BDLocation) { /*百度定位*/
        when (location.locType) {
            BDLocation.TypeGpsLocation, BDLocation.TypeOffLineLocation, BDLocation.TypeNetWorkLocation -> {
                // A null street or street number becomes an empty string, so street "X" with no
                // number yields "X".
                onReceiveLocation(
                    location,
                    (if (location.address.street == null) "" else location.address.street) + if (location.address.streetNumber == null) "" else location.address.streetNumber,
                    location.latitude,
                    location.longitude
                )
            }
            BDLocation.TypeServerError -> { /* 服务端网络定位失败 */
                onReceiveLocation(
                    null, "", 0.0, 0.0
                )
            }
            else -> {
                onReceiveLocation(
                    null, "", 0.0, 0.0
                )
            }
        }
    }

    /**
     * 百度定位回调函数
     * @param bdlocation 百度定位实体类
     * @param location 本次定位的地址信息
     * @param latitude 本次定位到的纬度
     * @param longitude 本次定位到的经度
     */
    abstract fun onReceiveLocation(bdlocation: BDLocation?, location: String?, latitude: Double, longitude: Double)
}
