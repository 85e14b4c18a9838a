package iot.chinamobile.iotchannel.visitSign.bean

import java.io.Serializable

/**
 * 拜访登记的Bean
 * */
data class VisitBean(
    val name: String,
    val time: String,
    val place: String
)  : Serializable{
}
