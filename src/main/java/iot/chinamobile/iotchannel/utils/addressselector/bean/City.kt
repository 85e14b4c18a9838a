/*
 * Serializable data holder for one city: nullable name and id, plus the list of its areas.
 */
package iot.chinamobile.iotchannel.utils.addressselector.bean

import java.io.Serializable

data class City(
    var cityName: String?,
    var cityId: String?,
    var areas: List<Area>
) : Serializable {
}
