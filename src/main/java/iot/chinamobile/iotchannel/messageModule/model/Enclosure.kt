/*
 * Serializable announcement attachment; the three download fields are mutable and defaulted, so
 * callers may omit them at construction and set them later.
 */
package iot.chinamobile.iotchannel.messageModule.model

import java.io.Serializable

data class Enclosure(
        val announcementId: Int,
        val enclosureId: Int,
        val enclosureName: String,
        val enclosureUrl: String,
        val size: Long,
        var downloadId:Long = 0,
        var downloadStatus:Int = 0,
        var downloadSdCardPath:String = "")
        :Serializable
