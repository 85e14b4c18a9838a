/*
 * Serializable data holder for one area: a required id and an optional name.
 */
package iot.chinamobile.iotchannel.utils.addressselector.bean

import java.io.Serializable

data class Area(
    var id: String,
    var areaName: String? = null
) : Serializable {

}
