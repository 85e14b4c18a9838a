package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

//订单相关类
data class OrderListBean(
    val `data`: Data,
    val result: String,
    val resultComment: String,
    val serialId:String
):Serializable
