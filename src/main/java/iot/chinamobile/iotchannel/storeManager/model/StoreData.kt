/*
 * Holds one store order as a flat, serializable data class whose fields mirror an order record,
 * many of them typed as Any or String rather than as structured types. Its methods derive display
 * values: the pay amount rounded to two places, plus product counts and images summed or joined
 * across the nested sub-order list. The extension properties at the end expose those methods as
 * read-only properties that are recomputed on each read, with no cached state. No call order is
 * needed, because every derived value is read from subOrderInfoVos or orderTotalPayPrice at call
 * time.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import org.jetbrains.annotations.NotNull

/**
 * As a data class, its equals, hashCode and copy cover every constructor property, including the
 * sub-order list, so two orders compare equal only when all of those match. Java serialization of
 * an instance also writes each SubOrderInfoVo, which must then be serializable itself.
 */
data class StoreData(
        @NotNull
        val actitityId: String,
        @NotNull
        val addressId: String,
        @NotNull
        val appraiseStatus: String,
        val canClose: Boolean,
        @NotNull
        val closeTime: String,
        @NotNull
        val consumerPaymentType: String,
        @NotNull
        val createTime: String,
        @NotNull
        val customerId: String,
        @NotNull
        val customerLoginAccount: String,
        @NotNull
        val customerName: String,
        @NotNull
        val customerNote: String,
        @NotNull
        val customerType: String,
        @NotNull
        val cutoffStatus: String,
        @NotNull
        val cutoffTime: Any,
        @NotNull
        val deduction: BigDecimal = 0.toBigDecimal(),
        @NotNull
        val deductionName: Any,
        @NotNull
        val deliveryTime: Any,
        @NotNull
        val discountName: Any,
        val discountPrice: Double,
        @NotNull
        val employeeId: Any,
        @NotNull
        val employeeName: Any,
        @NotNull
        val escrowTradeNo: Any,
        @NotNull
        val expireTime: Any,
        @NotNull
        val hallShopId: Any,
        @NotNull
        val invoiceEntityVo: Any,
        @NotNull
        val invoiceId: Any,
        @NotNull
        val invoicesNumber: Any,
        val isApproved: Int,
        @NotNull
        val isInvoices: String,
        @NotNull
        val isUnpackingInspection: Any,
        @NotNull
        val mallId: Any,
        @NotNull
        val mallName: Any,
        val needApproved: Int,
        @NotNull
        val orderAddress: Any,
        @NotNull
        val orderCat: Any,
        val orderChannel: Int,
        val orderChannelCat: Int,
        @NotNull
        val orderChannelCatName: Any,
        @NotNull
        val orderChannelName: Any,
        @NotNull
        val orderComments: Any,
        @NotNull
        val orderCoupons: Any,
        @NotNull
        val orderDeleveryCat: String,
        @NotNull
        val orderId: String,
        @NotNull
        val orderInvoice: Any,
        val orderItemCount: Int,
        @NotNull
        val orderListSubmitInfo: Any,
        val orderLogisticsFee: Double,
        @NotNull
        val orderNote: String,
        @NotNull
        val orderOriginalPrice: BigDecimal,
        @NotNull
        val orderOthStatus: Any,
        @NotNull
        val orderStatus: String,
        @NotNull
        val orderStatusForShoppingMall: String,
        @NotNull
        val orderStatusNote: Any,
        @NotNull
        val orderSubInfos: Any,
        @NotNull
        val orderTotalPayPrice: BigDecimal,
        val orderTotalPrice: Double,
        @NotNull
        val orderTotalPriceNote: Any,
        @NotNull
        val orderType: String,
        val paid: Boolean,
        @NotNull
        val payChannel: String,
        @NotNull
        val payChannelDescription: Any,
        @NotNull
        val payDesc: Any,
        @NotNull
        val paySerial: Any,
        @NotNull
        val payTime: Any,
        @NotNull
        val payVoucher: Any,
        @NotNull
        val paymentDeptCode: String,
        @NotNull
        val paymentType: Any,
        @NotNull
        val promiseDate: Any,
        @NotNull
        val promiseTimeRange: Any,
        @NotNull
        val provinceDeptCode: Any,
        @NotNull
        val provinceInfo: String,
        @NotNull
        val reservationCat: Any,
        @NotNull
        val reservedDateStr: Any,
        @NotNull
        val reservedTimeRange: Any,
        @NotNull
        val serialId: String,
        @NotNull
        val servicePhone: Any,
        val subOrderCount: Int,
        @NotNull
        val subOrderId: String,
        @NotNull
        val subOrderInfoVos: ArrayList<SubOrderInfoVo>
) : Serializable {
    // setScale(2) rounds half up when the amount has more than two decimal places that are not
    // zeros, so 12.345 becomes 12.35 while 12.3 becomes 12.30.
    fun getPayPrice(): BigDecimal{
        var result: BigDecimal
        // Any exception thrown while scaling falls back to zero. BigDecimal(0.0) has scale 0, so
        // it prints as 0 rather than as 0.00 the way a scaled amount would.
        result = try {
            (this.orderTotalPayPrice).setScale(2, RoundingMode.HALF_UP)

        }catch (e: Exception){
            BigDecimal(0.0)
        }

        return result

    }

    // Sums subProductCount over every sub-order in list order. An empty list yields 0, and two
    // sub-orders with counts 3 and 2 give 5.
    fun getProductCount(): Int{
        var result = 0;
        for(subOrder in subOrderInfoVos){
            result += subOrder.subProductCount
        }
        return result
    }

    // Runs the same summation as getProductCount but over subBuyProductCount, so the two totals
    // can differ for one order.
    fun getBuyProductCount(): Int{
        var result = 0;
        for(subOrder in subOrderInfoVos){
            result += subOrder.subBuyProductCount
        }
        return result
    }

    // Builds a fresh list on each call by appending each sub-order's images in sub-order order,
    // keeping duplicates. Changing the returned list leaves the sub-orders' own lists untouched.
    fun getImageList(): ArrayList<String>{
        var result = ArrayList<String>()
        for(subOrder in subOrderInfoVos){
            result.addAll(subOrder.subImageList)
        }
        return result
    }

}

// Property-style reads of the computed values above, as the order screens and adapters use them.
val StoreData.payPrice: BigDecimal get() = getPayPrice()
val StoreData.productCount: Int get() = getProductCount()
val StoreData.buyProductCount: Int get() = getBuyProductCount()
/**
 * Each read of imageList rebuilds the list, so read it once into a local when iterating over it
 * repeatedly.
 */
val StoreData.imageList: ArrayList<String> get() = getImageList()
