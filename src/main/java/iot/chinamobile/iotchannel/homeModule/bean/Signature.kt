/*
 * Holds a version string and its signature, passable through Java serialization.
 */
package iot.chinamobile.iotchannel.homeModule.bean

import java.io.Serializable

data class Signature(
        val version: String,
        val signature: String
) : Serializable
