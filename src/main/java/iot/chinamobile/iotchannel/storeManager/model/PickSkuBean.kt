/*
 * Holds one SKU's identifiers, brand and category, price ranges and stock as an immutable
 * Serializable value, so instances compare by content and can pass through Java serialization.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

/**
 * Three fields are typed non-null Any, so they take any value except null, and stockNum is a
 * String while num is an Int.
 */
data class PickSkuBean(
    val advicePrice: Int,
    val barCode: Any,
    val brandId: String,
    val brandName: String,
    val category: String,
    val categoryId: String,
    val goodsImage: Any,
    val goodsName: String,
    val inventoryManage: Int,
    val inventoryType: Any,
    val num: Int,
    val offlineGoodsId: String,
    val proPriceMax: Int,
    val proPriceMin: Int,
    val saleType: String,
    val skuAttr: String,
    val skuCode: String,
    val skuId: String,
    val skuName: String,
    val spuCode: String,
    val spuId: String,
    val spuName: String,
    val state: Int,
    val stockNum: String,
    val tradePriceMax: Int,
    val tradePriceMin: Int,
    val wishOccupancyType: String
) : Serializable
