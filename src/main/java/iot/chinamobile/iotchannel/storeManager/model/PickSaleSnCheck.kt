/*
 * Holds one record of non-null fields for a serial-numbered item, with its SKU, SPU, store and
 * status values; it implements Serializable so that Java object serialization can write an
 * instance.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

/**
 * As a data class, equals, hashCode and copy use all 25 constructor properties; isBad is the only
 * Int and the rest are Strings.
 */
data class PickSaleSnCheck (
        val appstatus:String,
        val brandApp:String,
        val classId:String,
        val devsno:String,
        val goodsTypeApp:String,
        val invTypeApp:String,
        val invTypeAppName:String,
        val invtypes:String,
        val invtypesString:String,
        val isApp:String,
        val isBad: Int,
        val isbadString:String,
        val sku:String,
        val skuApp:String,
        val skuClassApp:String,
        val skuID:String,
        val skuNameApp:String,
        val spuApp:String,
        val spuClass:String,
        val spuID:String,
        val spuNameApp:String,
        val status:String,
        val storageage:String,
        val storeId:String,
        val storeName:String
):Serializable
