/*
 * Holds num, sku, skuNameApp and devsno; only dhid can be reassigned later.
 */
package iot.chinamobile.iotchannel.stationBarterModule.model

import java.io.Serializable

data class DiaohuoNoCode(
    val num: Int,
    val sku: String,
    var dhid: String,
    val skuNameApp: String,
    val devsno: String
) : Serializable
