/*
 * Groups an integer code and a message with a payload of type Data.
 */
package iot.chinamobile.iotchannel.homeModule.bean

import java.io.Serializable

data class CheckVersionBean(
    val code: Int,
    val `data`: Data,
    val message: String
):Serializable
