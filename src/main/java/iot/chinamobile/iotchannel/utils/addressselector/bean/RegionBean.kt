/*
 * Serializable data holder for one province: its name, its id and its cities, each of which holds
 * areas.
 */
package iot.chinamobile.iotchannel.utils.addressselector.bean

import java.io.Serializable

data class RegionBean(
    var provinceName: String,
    var provinceId: String,
    var citys: List<City>
) : Serializable {
}
