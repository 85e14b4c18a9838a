/*
 * One line item of an order: SKU and SPU ids and names, quantity, unit price and subtotal, tied to
 * its order and sub-order ids; Serializable for Java serialization.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

data class OrderAuditbizItem(
    val classAllLevelName: String,
    val number: Int,
    val orderId: String,
    val orderItemId: Any,
    val provinceInfo: Any,
    val remark: Any,
    val skuId: Any,
    val skuMarque: Any,//品牌
    val skuModeDesc: Any,
    val skuModePrarms: Any,//属性
    val skuName: String,
    val skuPrice: Double,
    val spuId: String,
    val spuName: String,
    val spuSaleCat: Any,
    val subOrderId: String,
    val subtotal: String
):Serializable
