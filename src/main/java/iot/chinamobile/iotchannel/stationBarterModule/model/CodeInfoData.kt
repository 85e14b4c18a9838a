/*
 * Holds one immutable record of string, integer and untyped values, with no behaviour beyond what
 * a data class and Serializable supply. Every property is a non-null constructor val with no
 * default, so callers must pass all of them, and copy() is how to change one.
 */
package iot.chinamobile.iotchannel.stationBarterModule.model

import java.io.Serializable

/**
 * Equality, hashCode and toString cover every constructor property. Java serialization writes each
 * field, so any Any-typed property must hold a Serializable value at runtime, or writing the
 * object throws NotSerializableException.
 */
data class CodeInfoData(
    val agee: Any,
    val ages: Any,
    val batchnumber: String,
    val brandApp: String,
    val brandname: Any,
    val cities: Any,
    val classId: String,
    val costprice: String,
    val currentPage: Int,
    val devsno: String,
    val edate: Any,
    val expirationdate: Any,
    val goodsTypeApp: String,
    val groupZH: Any,
    val groupid: Any,
    val id: String,
    val invTypeApp: String,
    val invTypeAppName: String,
    val invtypes: String,
    val invtypesString: String,
    val opertime: String,
    val orderid: String,
    val pageSize: Int,
    val parentid: Any,
    val productiontime: Any,
    val proname: Any,
    val provinces: Any,
    val purchaseprice: String,
    val residencetime: String,
    val rukuid: String,
    val sdate: Any,
    val servicestation: Any,
    val shenBian: Any,
    val shenBianzi: Any,
    val shenglevl: Any,
    val sku: String,
    val skuApp: String,
    val skuClassApp: String,
    val skuID: String,
    val skuNameApp: String,
    val spu: Any,
    val spuApp: String,
    val spuClass: String,
    val spuCode: Any,
    val spuID: String,
    val spuId: Any,
    val spuNameApp: String,
    val starttime: String,
    val statisticalLable: Any,
    val status: String,
    val storageage: String,
    val storeId: String,
    val storeIdApp: Any,
    val storeZH: Any,
    val storeid: Any,
    val supplier: String,
    val supportcenter: Any,
    val taxationexpense: String,
    val taxprice: String,
    val tbStats: Any,
    val userName: String,
    val userid: String,
    val venderApp: String,
    val xsJyprice: Any
) : Serializable {

}
