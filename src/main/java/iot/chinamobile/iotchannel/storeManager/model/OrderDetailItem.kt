/*
 * Holds one line item of an order's detail as a Java-serializable data record, covering goods,
 * prices, tax, after-sale flags and chosen serial numbers. Many fields are typed Any, so they take
 * whatever value the record is built with. Two methods derive values from stored fields: a list of
 * serial numbers from the comma-separated serialNo, and a BigDecimal from originalPrice. Top-level
 * extension properties expose both as property reads.
 */
package iot.chinamobile.iotchannel.storeManager.model

import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderItem
import java.io.Serializable
import java.math.BigDecimal

/**
 * Java serialization walks every field at run time, so any value held in an Any field or in
 * groupChildGoods must itself be serializable for the object to serialize.
 */
data class OrderDetailItem(
    val afterSaleNumber: Any,
    val afterSaleQuantity: String,
    val appraiseStatus: String,
    val bneedGift: Any,
    val brandChName: String,
    val brandId: String,
    val bundleId: Any,
    val bundleImageSrc: Any,
    val classAllLevelId: Any,
    val classAllLevelName: String,
    val classId: Any,
    val codification: String,
    val contractId: Any,
    val costPrice: Any,
    val couponUserDetails: Any,
    val createTime: String,
    val deductionName: Any,
    val discountAmount: Double?,
    val discountName: Any,
    val distributionNumber: Any,
    val fourthClassId: Any,
    val fourthClassName: Any,
    val ifAllowExchange: Boolean,
    val ifAllowRefund: Boolean,
    val ifAllowReturn: Boolean,
    val ifServiceList: Boolean,
    val isProductExists: Any,
    val itemStatus: String,
    val majorStatus: Any,
    val managerStyle: String,
    val nonReturnable: Boolean,
    val number: Int,
    val orderChannel: Int,
    val orderId: String,
    val orderItemId: String,
    val orderSaleSerials: Any,
    val originalOrderItemId: Any,
    val preemJson: Any,
    val preoccupationSerialNumber: Any,
    val proUnit: Any,
    val proportion: Any,
    val provinceInfo: String,
    val purchaseSaleNumber: Any,
    val remark: Any,
    val returnsSerialNo: Any,
    val saleType: String,
    val seckillGoodsId: Any,
    val secondaryClassId: Any,
    val secondaryClassName: Any,
    //选中的商品串码
    val serialNo: String,
    val outSerialNo: String,
    val serviceType: Any,
    val shopGoodsId: Any,
    val shopGoodsName: Any,
    val shopGoodsSkuId: Any,
    val shopId: String,
    val shopName: Any,
    val skuId: String,
    val skuMarque: Any,
    val skuModeDesc: String,
    val skuModePrarms: Any,
    val skuName: String,
    //实际销售价-实际销售金额
    val skuPrice: Double,
    //建议销售价-原价
    val originalPrice: Double,
    val skuPriceRemainder: Double,
    val skuStorage: Any,
    //商品条码
    val skuStoreBarcode: String,
    val skuUniqueId: String,
    val spuId: String,
    val spuName: String,
    val spuSaleCat: String,
    val spuUniqueId: String,
    val stockType: String,
    val storeId: Any,
    val subOrderCat: Any,
    val subOrderId: String,
    //实际销售总金额
    val subtotal: String,
    val originalTotalPrice: String,
    //优惠金额-优惠价
    val deduction: String,
    //优惠后总金额
    val totalAmountAfterDeduction: String,
    val suitNumber: Any,
    val supplierIdList: Any,
    val supplierName: Any,
    val taxClassName: String,
    val taxRate: Double,
    val tblock: Any,
    val thirdClassId: Any,
    val thirdClassName: Any,
    val thirdPartyOrderId: Any,
    val topClassId: Any,
    val topClassName: Any,
    val wishOccupancyType: Any,
    val timeLimitReturn: Any,
    val timeLimitReplacement: Any,

    //组合商品子商品
    var groupChildGoods: ArrayList<OrderItem>? = arrayListOf(),

    val activeInfo: String?,
) : Serializable{
    //获取已选串码
    fun getListSn():ArrayList<String>{
        // A fresh list is built on each call, so callers may change it without touching this item.
        val sns = ArrayList<String>()
        // Split only on commas, with no trimming or removal of duplicates: "A1,A2" gives ["A1",
        // "A2"], and "A1, A1" gives ["A1", " A1"].
        serialNo?.split(",")?.let {
            for(tel in it){
                sns.add(tel)
            }
        }
        return sns
    }
    //查价用价格
    fun getPriceBigNum(): BigDecimal {
        // The Double constructor keeps the double's exact binary value, so 0.1 yields a long
        // expansion near 0.1 rather than the two-digit 0.1 that BigDecimal.valueOf would give.
        return BigDecimal(originalPrice)
    }
}

// Property-style reads of the computed values above, as the order screens and adapters use them.
val OrderDetailItem.listSn: ArrayList<String> get() = getListSn()
/**
 * Each read calls the method again, so a new list or BigDecimal is created every time and nothing
 * is cached.
 */
val OrderDetailItem.priceBigNum: BigDecimal get() = getPriceBigNum()
