/*
 * Holds one order record as a serializable data class and derives display values from it. The
 * original and paid prices are each rounded to two decimals, falling back to zero if that throws.
 * The discount subtracts the rounded paid price from the rounded original price. A separate method
 * maps the numeric channel code to a text label.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Only orderOriginalPrice, orderTotalPayPrice and orderChannel feed the derived members below; the
 * remaining fields are carried unchanged.
 */
data class Data(
    val actitityId: Any,
    val activeInfo: Any,
    val addressId: Any,
    val appraiseStatus: String,
    val approvedCode: Any,
    val closeTime: String,
    val cmccId: Any,
    val createTime: String,
    val customerId: Any,
    val customerLoginAccount: Any,
    val customerName: Any,
    val customerNote: Any,
    val customerType: Any,
    val cutoffStatus: Any,
    val cutoffTime: Any,
    val deduction: Double,
    val deliveryTime: Any,
    val discountPrice: Double,
    val employeeId: Any,
    val employeeName: Any,
    val escrowTradeNo: Any,
    val expireTime: Any,
    val hallShopId: Any,
    val invoiceId: Any,
    val invoicesNumber: Any,
    val isApproved: Int,
    val isInvoices: String,
    val isUnpackingInspection: Any,
    val mallId: Any,
    val mallName: Any,
    val needApproved: Int,
    val orderAddress: Any,
    val orderCat: Any,
    val orderChannel: Int,
    val orderChannelCat: Int,
    val orderChannelCatName: Any,
    val orderChannelName: String,
    val orderDeleveryCat: String,
    val orderId: String,
    val orderInvoice: Any,
    val orderItemCount: Int,
    val orderListSubmitInfo: Any,
    val orderLogisticsFee: Double,
    val orderNote: Any,
    val orderOriginalPrice: BigDecimal,
    val orderOthStatus: Any,
    val orderStatus: String,
    val orderStatusNote: Any,
    val orderSubInfos: MutableList<OrderSubInfo>,
    val orderTotalPayPrice: BigDecimal,//订单应付金额 支付金额
    val orderTotalPrice: BigDecimal,
    val orderTotalPriceNote: Any,
    val orderType: String,
    val payChannel: String,
    val payChannelDescription: Any,
    val payDesc: Any,
    val paySerial: Any,
    val payTime: String,// 支付时间
    val payVoucher: Any,
    val paymentDeptCode: String,
    val paymentType: Any,
    val provinceInfo: String,
    val reservationCat: Any,
    val serialId: String,
    val servicePhone: Any,
    val subOrderCount: Int,
    val subOrderId: Any,
    val activePrice:BigDecimal= BigDecimal(0)

) :Serializable {
    //原价
    val originalPrice: BigDecimal get() {
        return try {
            // setScale(2) rounds half up when the price has nonzero digits past the second
            // decimal, so 12.345 becomes 12.35 while 12.3 becomes 12.30.
            orderOriginalPrice.setScale(2, RoundingMode.HALF_UP)
        } catch (e:Exception){
            // Any exception while scaling yields zero, so callers never see one, but a zero here
            // also makes disCount equal the negative pay price.
            BigDecimal(0.0)
        }
    }
    //现价
    val payPrice: BigDecimal get() {
        return try {
            // Same rule as the original price: a value like 8.505 becomes 8.51.
            orderTotalPayPrice.setScale(2, RoundingMode.HALF_UP)
        } catch (e:Exception){
            BigDecimal(0.0)
        }
    }

    // Only the three listed channel codes get a label; any other value, including 0, returns "-".
    fun getOrderChannelLabel(): String {
        return when (orderChannel) {
            10 -> "门店"
            20 -> "随销"
            41 -> "码店"
            else -> "-"
        }
    }

    //折扣价格 = getOriginalPrice() - getPayPrice()
    val disCount: BigDecimal get() {
        // Both operands already have scale 2 (or 0 on fallback), so the difference needs no
        // rounding and plain setScale(2) does not throw: 100.00 − 85.50 gives 14.50.
        return originalPrice.subtract(payPrice).setScale(2)
    }
}
