package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

/*
* 支付方式配置信息
* */
data class StoreOrderPayBean(
    var orderId:String="",
    var payChannelDescription:ArrayList<PayChannelDescription> = ArrayList(),
    var payVoucherInfo: PayVoucherInfo?=null
):Serializable {

}
