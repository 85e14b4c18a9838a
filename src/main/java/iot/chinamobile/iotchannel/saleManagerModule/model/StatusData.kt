/*
 * Immutable serializable status entry: code, group and its description, update date and value, all
 * strings.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class StatusData(
    val code: String,
    val group: String,
    val groupDec: String,
    val updDate: String,
    val value: String
):Serializable
