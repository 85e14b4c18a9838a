/*
 * Describes one order line item with its product, shop, quantity, pricing and return or exchange
 * limits, serializable as a single value.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

/**
 * Only activeInfo can be reassigned or null; every other field is fixed at construction and
 * non-null, and data-class equality compares all of them.
 */
data class OrderItem2(
    val appraiseStatus: String,
    val discountAmount: Int,
    val ifAllowExchange: Boolean,
    val ifAllowReturn: Boolean,
    val ifServiceList: Boolean,//判断是否有配套服务
    val number: Int,
    val orderId: String,
    val orderItemId: String,
    val provinceInfo: String,
    val serialNo: String,
    val shopId: String,
    val shopName: String,
    val skuId: String,
    val skuModeDesc: String,
    val skuModePrarms: String,
    val skuName: String,
    val skuPrice: Double,
    val skuUniqueId: String,
    val spuId: String,
    val spuName: String,
    val spuSaleCat: String,
    val spuUniqueId: String,
    val stockType: String,
    val subOrderId: String,
    val subtotal: Double,
    val timeLimitReplacement: Int,
    val timeLimitReturn: Int,
    var activeInfo: String?
) : Serializable
