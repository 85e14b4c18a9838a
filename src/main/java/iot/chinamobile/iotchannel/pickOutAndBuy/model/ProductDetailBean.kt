/*
 * Holds one product's detail as immutable values: min/max price pairs for advice, promotion and
 * trade prices, coded fields paired with display strings (inventory, sale model, sale type,
 * state), counts of departments and SKUs, and a list of SkuBean entries.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

/**
 * Every property is non-null and has no default, so each must be supplied when constructing. Java
 * serialization writes every field, so it throws NotSerializableException unless each SkuBean and
 * each value held in the Any-typed fields is itself Serializable.
 */
data class ProductDetailBean(
    val advicePriceMax: Double,
    val advicePriceMin: Double,
    val category: String,
    val categoryId: String,
    val createBy: String,
    val createTime: Long,
    val deptCode: String,
    val deptNum: Int,
    val deptOnLineNum: Int,
    val goodsCode: String,
    val goodsName: String,
    val goodsNameEn: Any,
    val id: String,
    val image: String,
    val inventoryManage: String,
    val inventoryManageStr: String,
    val inventoryType: String,
    val inventoryTypeStr: String,
    val markId: String,
    val num: Int,
    val proPriceMax: Double,
    val proPriceMin: Double,
    val remark: String,
    val saleModel: String,
    val saleModelStr: String,
    val saleType: Int,
    val saleTypeStr: String,
    val salesChangeTime: Int,
    val salesChannel: String,
    val salesReturnTime: Int,
    val scopeList: Any,
    val skuList: List<SkuBean>,
    val skuNum: Int,
    val skuOnLineNum: Int,
    val spuList: Any,
    val spuName: String,
    val state: Int,
    val stateName: String,
    val tradePriceMax: Double,
    val tradePriceMin: Double,
    val updateBy: String,
    val updateDeptCode: String,
    val updateDeptId: String,
    val updateDeptName: String,
    val updateTime: Long,
    val updateTimeStr: String,
    val wishOccupancyType: String
) : Serializable
