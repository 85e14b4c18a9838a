/*
 * Bundles a BodyX body with an integer code and a message string.
 */
package iot.chinamobile.iotchannel.stationBarterModule.model

import java.io.Serializable

data class CodeDataBean(
    val body: BodyX,
    val code: Int,
    val message: String
) : Serializable
