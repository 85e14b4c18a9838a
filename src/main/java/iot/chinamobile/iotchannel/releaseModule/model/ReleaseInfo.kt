/*
 * Immutable, Serializable record of one entry with its id, title, channel, content, creation time,
 * creator, department and a read flag, every field non-null and times kept as strings.
 */
package iot.chinamobile.iotchannel.releaseModule.model

import java.io.Serializable

data class ReleaseInfo(val id: String,
                       val title: String,
                       val channel: String,
                       val content: String,
                       val createTime: String,
                       val creatorId: String,
                       val creatorName: String,
                       val deptCode: String,
                       val deptName: String,
                       val read: Boolean):Serializable
