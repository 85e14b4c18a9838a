/*
 * Serializable record pairing an announcement id with a channel value and channel id.
 */
package iot.chinamobile.iotchannel.messageModule.model

import java.io.Serializable

data class Channel(
    val announcementId: Int,
    val channel: Int,
    val channelId: Int
) : Serializable
