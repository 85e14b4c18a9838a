/*
 * Holds one announcement as plain data: its text, author and department, timestamps, publish and
 * read state, and the channels, attachments and scopes it carries, with each list typed by the
 * messageModule model classes.
 */
package iot.chinamobile.iotchannel.releaseModule.model

/**
 * Java serialization of an instance needs every held value to be serializable too, including the
 * list elements and whatever readStatus holds.
 */
data class AnnouncementVO(val announcementId: Int,
                          val channels: List<iot.chinamobile.iotchannel.messageModule.model.Channel>,
                          val content: String,
                          val createDeptCode: String,
                          val createDeptName: String,
                          val createTime: String,
                          val createUser: String,
                          val createUserName: String,
                          val enclosures: List<iot.chinamobile.iotchannel.messageModule.model.Enclosure>,
                          val publishStatus: Int,
                          val publishTime: String,
                          val readStatus: Any,
                          val scopes: List<iot.chinamobile.iotchannel.messageModule.model.Scope>,
                          val status: Int,
                          val title: String,
                          val type: Int,
                          val updateTime: String,
                          val updateUser: String) : java.io.Serializable
