/*
 * Serializable code and value pair; both fields are mutable and have no defaults.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable

data class SysCode(
    var code: String,
    var value: String
) : Serializable
