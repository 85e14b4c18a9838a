package iot.chinamobile.iotchannel.messageModule.model

import iot.chinamobile.iotchannel.releaseModule.model.Channel
import iot.chinamobile.iotchannel.releaseModule.model.Enclosure
import iot.chinamobile.iotchannel.releaseModule.model.Scope
import java.io.Serializable

/*
*公告消息vo类
* */

data class AnnouncementVO(
    val announcementId: Int,
    val channels: List<Channel>,
    val content: String,
    val createDeptCode: String,
    val createDeptName: String,
    val createTime: String,
    val createUser: String,
    val createUserName: String,
    val enclosures: List<Enclosure>,
    val publishStatus: Int,
    val publishTime: String,
    val readStatus: Any,
    val scopes: List<Scope>,
    val status: Int,
    val title: String,
    val type: Int,
    val updateTime: String,
    val updateUser: String
) : Serializable{

}
