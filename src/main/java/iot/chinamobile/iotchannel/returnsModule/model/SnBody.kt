/*
 * Boolean result for one serial number, with a reason; defaults are empty strings and false.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable

data class SnBody(
        val reason: String = "",
        val result: Boolean = false,
        val serialNo: String = ""
) : Serializable
