/*
 * Holds one order line item as a mutable, Java-serializable record of SKU, SPU, brand, class and
 * price fields.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

/**
 * Every property has a default, so the no-argument constructor works; strings default empty except
 * saleType "01" and managerStyle "0".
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
    var shopGoodsName: String = "",
    var bundleId: String = "",
    var saleType: String = "01",
    var managerStyle: String = "0",
    var activeInfo: String = ""

):Serializable
