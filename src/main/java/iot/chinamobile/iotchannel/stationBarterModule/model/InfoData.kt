/*
 * Serializable holder of four nullable strings, all null by default.
 */
package iot.chinamobile.iotchannel.stationBarterModule.model

import java.io.Serializable

data class InfoData(
        var userId: String?=null,
        var skuAppName: String?=null,
        var devSno: String?=null,
        var reaSon: String?=null
):Serializable
