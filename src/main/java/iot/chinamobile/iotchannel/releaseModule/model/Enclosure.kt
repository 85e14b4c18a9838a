/*
 * Describes one announcement attachment and tracks its local download; the download fields start
 * at zero or empty and change after construction.
 */
package iot.chinamobile.iotchannel.releaseModule.model

data class Enclosure(val announcementId: Int,
                     val enclosureId: Int,
                     val enclosureName: String,
                     val enclosureUrl: String,
                     val size: Long,
                     var downloadId: Long=0,      //下载id
                     var downloadStatus: Int=0,   //下载状态
                     var downloadSdCardPath:String="",
                     ) : java.io.Serializable
