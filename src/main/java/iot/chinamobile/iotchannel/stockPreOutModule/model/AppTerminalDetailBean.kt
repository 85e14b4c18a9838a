/*
 * Serializable holder of one device's barcode, names, model, quantity and state, with the quantity
 * kept as a String; only terminalState can be reassigned after construction.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.model

import java.io.Serializable

data class AppTerminalDetailBean(
        val devsno: String,  //设备条码
        val skuNameApp: String,  //物料名称
        val spuClass: String,   //型号
        val spuNameApp: String,  //名称
        val number: String,  //领用数量
        var terminalState: String  //状态
) : Serializable
