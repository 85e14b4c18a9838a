/*
 * Holds one sales order's fields as a serializable value and derives two display prices, original
 * and paid, each rounded to two decimals. Both getters recompute from the stored BigDecimal fields
 * on every read and share the same rounding and fallback rule.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Equality, hashCode and copy compare every constructor value, and activePrice is zero when the
 * caller omits it.
 */
data class OrderBean(
    val createTime: String,
    val discountPrice: Double, //优惠价
    val employeeId: String,
    val employeeName: String,
    val invoiceId: String,
    val invoicesNumber: String,
    val isApproved: Int, //是否审批
    val isInvoices: String, //是否开发票
    val needApproved: Int,
    val orderAddress: String, //地址
    val orderChannel: String,
    val orderChannelCat: String, //渠道二级分类
    val orderDeleveryCat: String, //配送类型
    val orderId: String,  //订单ID
    val orderItemCount: Int,   //订单数量
    val orderLogisticsFee: Int, //运费
    val orderOriginalPrice: BigDecimal, //订单原始价格
    val orderStatus: String,    //订单状态
    val orderSubInfos: ArrayList<OrderSubItem>,
    val orderTotalPayPrice: BigDecimal,
    val orderTotalPrice: BigDecimal,
    val payChannel: String, //支付渠道ID
    val payChannelDescription: String, //支付渠道名称
    val payTime: String,//支付时间
    val provinceInfo: String,
    val serialId: String,//订单序列号
    val subOrderCount: Int, //子订单数量
    val subOrderId: String, // 子订单ID
    val paymentDeptCode: String,
    val activePrice: BigDecimal = 0.toBigDecimal()
) : Serializable{
    /**
     * Recomputed on each access, so the stored orderOriginalPrice keeps its own scale.
     */
    val originalPrice:BigDecimal
    get() {
        var price: BigDecimal
        try {
            // setScale(2) pads or drops zeros and rounds other digits half up, so 12.3 becomes
            // 12.30, 12.300 becomes 12.30 and 12.345 becomes 12.35.
            price = orderOriginalPrice.setScale(2, RoundingMode.HALF_UP)
        } catch (e: Exception) {
            // Any exception while scaling yields zero with scale 0, so it prints as 0, not 0.00.
            price = BigDecimal(0.0)
        }
        return price
    }

    /**
     * Uses the same rounding as originalPrice, applied to orderTotalPayPrice, so 99.995 becomes
     * 100.00.
     */
    val payPrice: BigDecimal
        get() {
            var price: BigDecimal
            try {
                price = orderTotalPayPrice.setScale(2, RoundingMode.HALF_UP)
            } catch (e: Exception) {
                // This fallback also has scale 0 and prints as 0.
                price = BigDecimal(0.0)
            }
            return price
        }
}
