/*
 * Holds one goods entry from an order's details, with a default for every field so any subset can
 * be supplied when an instance is built. The var fields can be changed after construction, and
 * groupChildGoods nests further entries of the same type. Two computed properties read skuPrice
 * and serialNo on every access and store nothing, so they always reflect the current field values.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable
import java.math.BigDecimal

/**
 * 类描述 订单详情中的商品数据
 */
data class OrderItem (

        val appraiseStatus: String ="",
        val brandChName: String ="",
        val brandId: String ="",
        val bundleId: String ="",
        val bundleImageSrc: String ="",
        val classAllLevelName: String ="",
        val codification: String ="",
        val createTime: String ="",
        val discountAmount: Double =0.00,
        val discountRate: Double =0.00,
        val ifAllowExchange: Boolean=false,
        val ifAllowRefund: Boolean=false,
        val ifAllowReturn: Boolean=false,
        val ifServiceList: Boolean=false,
        val itemStatus: String ="",
        val managerStyle: String ="",
        val nonReturnable: Boolean=false,
        var number: Int=0,
        val orderId: String ="",
        val orderItemId: String ="",
        val proportion: Int=-1,
        val provinceInfo: String ="",
        val remark: String ="",
        val returnsSerialNo: String ="",
        var saleType: String ="",
        var serialNo: String ="",
        val shopGoodsId: String ="",
        val shopGoodsName: String ="",
        val shopGoodsSkuId: String ="",
        val shopId: String ="",
        val shopName: String ="",
        var skuId: String ="",
        val skuMarque: String ="",
        val skuModeDesc: String ="",
        var skuModePrarms: String ="",
        val skuName: String ="",
        val skuPrice: Double=0.00,
        val skuStorage: String ="",
        val skuStoreBarcode: String ="",
        val skuUniqueId: String ="",
        val spuId: String ="",
        var spuName: String ="",
        val spuSaleCat: String ="",
        val spuUniqueId: String ="",
        val storeId: String ="",
        val subOrderId: String ="",
        var subtotal: BigDecimal = BigDecimal(0),
        var suitNumber: Int=0,
        val taxClassName: String ="",
        val taxRate: Double=0.00,
        val thirdClassId: String ="",
        val thirdClassName: String ="",
        val timeLimitReplacement: Int=0,
        val timeLimitReturn: Int=0,
        val untaxedPrice: Double=0.00,
        var enterSnNum: Int = 0,
        var groupChildGoods: ArrayList<OrderItem> = ArrayList<OrderItem>(),
        var usableNum: String = "",
        var curUsableNum: Int = 0,
        var activeInfo: String? = null


): Serializable{
        // Builds a new list on each read, so changing the returned list leaves serialNo untouched.
        // For example, "A1,A2" gives ["A1", "A2"]. Parts are not trimmed, and an empty serialNo
        // gives a one-element list holding an empty string, not an empty list.
        val listSn: ArrayList<String> get() {
                val arrayList = arrayListOf<String>()
                serialNo?.split(",")?.forEach {
                        arrayList.add(it)
                }
                return arrayList
        }
        // The BigDecimal(Double) constructor keeps the double's exact binary value, so a skuPrice
        // of 0.1 yields 0.1000000000000000055511151231257827…, not 0.1.
        val priceBigNum: BigDecimal get() = BigDecimal(skuPrice)
}
