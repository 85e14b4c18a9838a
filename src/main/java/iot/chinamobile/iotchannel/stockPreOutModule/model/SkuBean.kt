/*
 * Carries one stock item record, mostly as read-only strings, and implements Serializable so
 * instances can go through Java serialization.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.model

import java.io.Serializable

/**
 * Only isCheck and count are var, so only they can change after construction.
 */
data class SkuBean(
    val invId: String,
    val storeId: String,
    val sku: String,
    val num: String,
    val ynum: String,
    val tnum: String,
    val remark2: String,
    val tblock: String,
    val spuNameApp: String,
    val skuNameApp: String,
    val invTypeApp: String,
    val brandApp: String,
    val spuClass: String,
    val classId: String,
    val spuID: String,
    val skuID: String,
    val spuApp: String,
    var isCheck: Boolean,
    val venderApp: String,
    var count: Int
) : Serializable
