/*
 * Models one order line item as a mutable record that can be serialized, with a default on every
 * field.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

/**
 * Every constructor parameter has a default, so an instance can be built with no arguments and
 * filled in afterwards. Data-class equality compares all twenty fields.
 */
data class OrderItemInfo(
    var discountAmount: Int = 0,
    var number: Int = 0,
    var serialNo: String = "",
    var skuId: String = "",
    var skuPrice: Double = 0.0,
    var skuUniqueId: String = "",
    var spuId: String = "",
    var spuUniqueId: String = "",
    var brandId: String = "",
    var brandChName: String = "",
    var classAllLevelName: String = "",
    var classAllLevelId: String = "",
    var proportion: Int = 0,
    var suitNumber: Int = 0, // 套购数量
    var bundleImageSrc: String = "",
    var saleType: String = "",
    var managerStyle: String = "",
    var shopGoodsName: String = "",
    var bundleId: String = "",
    var activeInfo: String = ""
) : Serializable
