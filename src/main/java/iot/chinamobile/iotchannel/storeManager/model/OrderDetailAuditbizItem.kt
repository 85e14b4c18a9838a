/*
 * Holds one order line item: product names, quantity, price, subtotal and identifiers typed Any.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

/**
 * Java serialization fails unless every value held in an Any field is itself serializable.
 */
data class OrderDetailAuditbizItem(
    val classAllLevelName: String,
    val number: Int,
    val orderId: Any,
    val orderItemId: Any,
    val provinceInfo: Any,
    val remark: Any,
    val skuId: Any,
    val skuMarque: Any,
    val skuModeDesc: Any,
    val skuModePrarms: Any,
    val skuName: String,
    val skuPrice: Double,
    val spuId: Any,
    val spuName: String,
    val spuSaleCat: Any,
    val subOrderId: Any,
    val subtotal: Double
):Serializable
