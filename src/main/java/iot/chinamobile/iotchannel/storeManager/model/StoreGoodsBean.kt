/*
 * Groups a goods list with its count and two lists of device serials, each paired with its own
 * count.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable
import java.util.ArrayList

/**
 * goods is declared as a mutable ArrayList, unlike the read-only List fields.
 */
data class StoreGoodsBean(
    val count: Int,
    val errDevsno: List<String>,
    val errDevsnoCount: Int,
    val goods: ArrayList<Goods>,
    val noStockDevsno: List<String>,
    val noStockDevsnoCount: Int
) : Serializable
