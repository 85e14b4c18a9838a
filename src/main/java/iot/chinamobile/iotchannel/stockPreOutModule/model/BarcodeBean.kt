package iot.chinamobile.iotchannel.stockPreOutModule.model

import java.io.Serializable

/**
 * flg and msg are var because verification results are written back onto the scanned item.
 */
data class BarcodeBean(
        val devsno: String,  //SN码
        var flg: String,
        var msg: String,
        val skuNameApp: String,  //物料名称
        val spuClass: String,  //型号
        val spuNameApp: String,  //商品名称
        val receiver: String,  //领用人 发放
        val receiverid: String,  //接收人id 领取、发领
        val state: String  //状态
) : Serializable
