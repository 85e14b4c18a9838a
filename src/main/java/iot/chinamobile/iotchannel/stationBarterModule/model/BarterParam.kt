/*
 * Pairs a sku with a num, both kept as strings, in one serializable object.
 */
package iot.chinamobile.iotchannel.stationBarterModule.model

import java.io.Serializable

data class BarterParam(
    var sku: String,
    var num: String
) : Serializable
