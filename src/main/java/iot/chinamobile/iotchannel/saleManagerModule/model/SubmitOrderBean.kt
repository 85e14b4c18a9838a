package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

/*
* 提交订单信息
* */
data class SubmitOrderBean(
    var discountPrice:Int=0,
    var orderItemCount:Int=0,
    var orderLogisticsFee:Int=0,
    var orderSubInfos:ArrayList<OrderSub> = ArrayList(),
    var orderTotalPayPrice:Double=0.0,
    var orderTotalPrice:Double=0.0,
    var provinceInfo:String="",
    var subOrderCount:Int=0,
):Serializable{

}
