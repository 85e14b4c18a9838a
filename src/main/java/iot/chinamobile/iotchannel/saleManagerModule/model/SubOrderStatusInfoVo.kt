package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

//子订单状态信息
data class SubOrderStatusInfoVo(
    val subOrderId:String,
    val subOrderStatus:String,
    val subOrderStatusName:String,
):Serializable{

}
