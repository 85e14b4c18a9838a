/*
 * Holds one goods record from the goods list as a serializable data class, along with helpers that
 * turn its string and code fields into display values. The sale price is parsed from the xsJyprice
 * text. The coupon amount comes from the optional activeInfo. A numeric reaonType is mapped to a
 * reason text for why listing the goods failed.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import iot.chinamobile.iotchannel.storeManager.model.CouponBean
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 商品列表
 */
data class GoodsInfoBean(val offlineGoodsId: String, val batchnumber: String, val brandApp: String, val classId: String,
                         val currentPage: Int, val devsno: String, val goodsTypeApp: String, val id: String,
                         val invTypeApp: String, val invTypeAppName: String, val invtypes: String, val invtypesString: String,
                         val opertime: String, val orderid: String, val pageSize: Int, val purchaseprice: String,
                         val residencetime: String, val rukuid: String, val sku: String, val skuApp: String,
                         val skuID: String, val skuNameApp: String, val spuApp: String, val costprice: String,
                         val spuClass: String, val spuID: String, val spuNameApp: String, val starttime: String,
                         val status: String, val venderApp: String, val storageage: String, val storeId: String,
                         val supplier: String, var xsJyprice: String, var proPriceMin: Double = 0.0, var proPriceMax: Double = 0.0,
                         var advicePrice: Double = 0.0,//建议价
                         var num: Int = 1,//数量
                         // 1 没有上架
                         // 2 非铁通库存
                         // 3 部分未定价
                         // 4 商品撤销
                         var reaonType: Int, var activeInfo: CouponBean?): Serializable{
     //实付金额 销售价 单位元
    fun getSalePrice():BigDecimal{

        if (xsJyprice == null){
            return BigDecimal.ZERO
        }
        // A literal "null" text is treated as having no price, so it yields zero rather than
        // failing to parse.
        if (xsJyprice == "null"){
            return BigDecimal.ZERO
        }
        // Rounds to two decimals half-up, so "12.345" becomes 12.35; any other non-numeric text
        // makes the BigDecimal constructor throw NumberFormatException.
        return BigDecimal(xsJyprice).setScale(2, RoundingMode.HALF_UP)
    }

    //优惠券的金额 返回单位为元
    fun getCouponPrice():BigDecimal{

        // Falls back to zero when there is no activeInfo or its number is null.
        return activeInfo?.number?: BigDecimal(0.0)
    }
    /**
     * 上架商品失败的原因
     */
    val emptyReason: String get() {
        // Only codes 1 to 4 have a reason text; any other code gives an empty string.
        return when(reaonType){
            1-> "没有上架"
            2-> "非铁通库存"
            3-> "部分商品未定价 "
            4-> "商品已撤销"
            else-> ""
        }
    }

     /**
     * 最大售价
     */
    val saleMaxPrice: Double get() {

        // Stays 0.0 unless proPriceMax was set.
        return proPriceMax
    }
 }
