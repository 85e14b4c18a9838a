/*
 * Pairs a fixed id with a mutable tblock that may hold any type.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class SnVerifyManyBean(
    val id: String,
    var tblock: Any
):Serializable
