/*
 * Holds one SKU record as an immutable value: identifiers linking it to its SPU, brand and
 * category, several price ranges, and stock and state codes. Implementing Serializable lets an
 * instance be written out whole through Java serialization, which works only if every value held
 * in the Any fields is itself serializable.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

/**
 * As a data class, its equals, hashCode, toString and copy cover every constructor property. Only
 * advicePrice and the pro and trade price bounds are typed Double. Fields typed Any need a cast
 * before numeric or text use.
 */
data class Sku(
    val advicePrice: Double,
    val advicePriceOperate: Any,
    val brandId: String,
    val brandName: String,
    val buyingMaxPrice: Any,
    val buyingMinPrice: Any,
    val category: String,
    val categoryId: String,
    val codification: String,
    val costPrice: Any,
    val costPriceMax: Any,
    val costPriceMin: Any,
    val goodsImage: Any,
    val goodsName: Any,
    val groupAdvicePrice: Any,
    val groupPriceMax: Any,
    val groupPriceMin: Any,
    val groupTradePriceMax: Any,
    val groupTradePriceMin: Any,
    val id: String,
    val image: String,
    val inventoryManage: Int,
    val inventoryType: Any,
    val lastTimeCostPrice: Any,
    val num: Int,
    val offlineGoodsId: String,
    val offlineGoodsSpuId: String,
    val oldPrice: Any,
    val oldProPriceMax: Any,
    val oldProPriceMin: Any,
    val priceSkuId: Any,
    val priceSpuId: Any,
    val proLevel: Int,
    val proPriceMax: Double,
    val proPriceMaxOperate: Any,
    val proPriceMin: Double,
    val proPriceMinOperate: Any,
    val productState: Int,
    val provincePriceMax: Any,
    val provincePriceMin: Any,
    val remark: Any,
    val saleType: Int,
    val skuAttr: String,
    val skuCode: String,
    val skuId: String,
    val skuName: String,
    val spuCode: String,
    val spuId: String,
    val spuName: String,
    val state: Int,
    val tradePriceMax: Double,
    val tradePriceMaxOperate: Any,
    val tradePriceMin: Double,
    val tradePriceMinOperate: Any,
    val unit: Any
) : Serializable
