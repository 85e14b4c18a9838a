/*
 * Wraps a single messageModule AnnouncementVO as the detail payload.
 */
package iot.chinamobile.iotchannel.releaseModule.model

data class MessageDetailBean(val announcementVO: iot.chinamobile.iotchannel.messageModule.model.AnnouncementVO) : java.io.Serializable
