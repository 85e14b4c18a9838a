package iot.chinamobile.iotchannel.stockPreOutModule.model

/**
 * 用作信息填充数据发出
 */
data class InfoBean(
    val info:String,
    var key:String
):java.io.Serializable
