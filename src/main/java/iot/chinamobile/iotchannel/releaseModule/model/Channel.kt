/*
 * Links one announcement to one channel by their numeric ids.
 */
package iot.chinamobile.iotchannel.releaseModule.model

data class Channel(val announcementId: Int,
                   val channel: Int,
                   val channelId: Int) : java.io.Serializable
