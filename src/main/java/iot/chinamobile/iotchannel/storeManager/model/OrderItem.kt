/*
 * Holds one order line item: the product's brand, SPU and SKU identity, its quantity, unit price
 * and subtotal, and shop and sale details, with no behaviour of its own.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor. Only
 * bundleImageSrc and shopGoodsName accept null. The subtotal is stored as given and is never
 * computed here from skuPrice and number.
 */
data class OrderItem(
    var brandChName: String = "",
    var brandId: String = "",
    var bundleId: String = "",
    var bundleImageSrc: String? = "",
    var classAllLevelId: String = "",
    var classAllLevelName: String = "",
    var managerStyle: Int = 0,
    var number: Int = 0,
    var saleType: String = "",
    var serialNo: String = "",
    var shopGoodsName: String? = "",
    var shopId: String = "",
    var skuId: String = "",
    var skuModePrarms: String = "",
    var skuName: String = "",
    var skuPrice: Double = 0.0,
    var skuUniqueId: String = "",
    var spuId: String = "",
    var spuName: String = "",
    var spuSaleCat: String = "",
    var spuUniqueId: String = "",
    var subtotal: Double = 0.0,
    var wishOccupancyType: String = "",
    var activeInfo: String = ""
) : Serializable
