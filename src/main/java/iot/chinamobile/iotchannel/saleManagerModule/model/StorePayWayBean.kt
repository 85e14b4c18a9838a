package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

/*
门店支付方式信息
* */
data class StorePayWayBean(
    val deptCode:String,
    val list:ArrayList<PayWayBean>
):Serializable {

}
