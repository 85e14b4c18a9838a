/*
 * Serializable data class holding one announcement record, so it can be passed whole; its only
 * behavior is building a display title from the private raw title.
 */
package iot.chinamobile.iotchannel.messageModule.model

import java.io.Serializable

data class MessageInfo(
    val announcementId: Int,
    val channels: Any,
    val content: Any,
    val createDeptCode: String,
    val createDeptName: String,
    val createTime: String,
    val createUser: String,
    val createUserName: String,
    val enclosures: Any,
    val publishStatus: Int,
    val publishTime: String,
    val readStatus: Int,
    val scopes: Any,
    val status: Int,
    val statusVO: String,
    private val title: String,
    //2=营销活动, 3=政策, 其他=通知公告
    val type: Int,
    val typeVO: String,
    val updateTime: String,
    val updateUser: String
) : Serializable{

    /**
     * The raw title is private, so callers only see this prefixed form. For example, type 5 with
     * title "A" falls to the else branch and yields the notice label followed by "A".
     */
    fun getTitle(): String {
        return when(type) {
            2 -> "【阶段性营销活动】"
            3 -> "【移动最新政策】"
            else -> "【通知公告】"
        }.plus(title)
    }
}
