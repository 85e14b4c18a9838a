/*
 * Holds one order's detail record and derives display values from it. The item list and the goods
 * discount are gathered from each sub-order in orderSubInfos, in list order. The money difference
 * is taken from the original and paid prices after both are rounded to two decimals. Delivery,
 * invoice and channel codes map to fixed Chinese labels, with a dash placeholder for any other
 * code. Extension properties at the end expose the getters as read-only properties.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode

data class DetailData(
    val actitityId: Any,
    val activeInfo: String?,
    val addressId: Any,
    val appraiseStatus: String,
    val approvedCode: Any,
    val closeTime: String,
    //订单的经营者
    val cmccId: Any,
    val consumerPaymentType: Any,
    val couponUserDetails: Any,
    val createTime: String,
    val customerId: Any,
    val customerLoginAccount: Any,

    val customerName: Any,
    val customerNote: String,
    val customerType: Any,
    val cutoffStatus: Any,
    val cutoffTime: Any,
    val deductionName: Any,

    val deliveryTime: Any,
    val discountName: Any,
    val discountPrice: Double,//优惠金额
    val employeeId: Any,
    val employeeName: Any,
    //渠道交易号
    val escrowTradeNo: String,
    val expireTime: Any,

    val hallShopId: Any,
    val invoiceId: Any,
    val invoicesNumber: Any,//发票编号
    val isInvoices: String,
    val isUnpackingInspection: Any,

    val mallId: Any,
    val mallName: Any,
    val orderAddress: Any,
    val orderCat: Any,
    //操作渠道 10-门店； 20-随销；40-码店
    val orderChannel: Int,
    val orderChannelCat: Int,
    //订单支付方式说明；eg.全款支付；定金支付
    val orderChannelCatName: Any,
    //操作渠道为：获取渠道名；eg.门店、码店、随销、银屏、电视大屏
    val orderChannelName: String,
    val orderComments: Any,
    val orderCoupons: List<Any>,
    val orderDeleveryCat: String,
    val orderId: String,
    val orderInvoice: Any,
    val orderItemCount: Int,
    val orderListSubmitInfo: Any,
    val orderNote: String,
    val orderStatus: String,
    val orderStatusNote: String,//订单状态描述
    val orderSubInfos: List<OrderDetailSubInfo>,

    val orderTotalPayPrice: BigDecimal,//实际支付费用
    val orderOriginalPrice: BigDecimal,//商品原售价
    val orderTotalPrice: Double,//小计
    val orderType: String,
    //支付渠道编码
    val payChannel: String,
    //支付渠道
    val payChannelDescription: String,
    val payDesc: Any,
    val paySerial: Any,
    val payTime: String,
    val payVoucher: Any,
    val paymentDeptCode: String,
    val paymentType: String?,

    val provinceInfo: String,
    val reservationCat: Any,
    val serialId: String,
    val servicePhone: Any,
    val subOrderCount: Double,
    val subOrderId: Any,

    val promiseDate: String?,
    val promiseTimeRange: String?,
    val reservedDateStr: String?,
    val reservedTimeRange: String?
) : Serializable {
    //全部订单商品
    val allOrderItem: ArrayList<OrderDetailItem>
        get() {
            // A new list is built on every read, so changes to the returned list never reach the
            // record. Empty orderSubInfos gives an empty list.
            return ArrayList<OrderDetailItem>().apply {
                orderSubInfos.forEach { it ->
                    addAll(it.orderItems)
                }
            }
        }

    //订单的商品优惠总和 :通用优惠+单独优惠(积分抵扣)
    fun getGoodsDiscountSum(): BigDecimal {
        // BigDecimal is immutable, so each add must be assigned back. With no sub-orders the
        // result stays ZERO with scale 0.
        var allDiscountPrice = BigDecimal.ZERO

        orderSubInfos.forEach {
            // Each sub-order computes its own discount sum; this loop only totals them.
            allDiscountPrice = allDiscountPrice.add(it.getGoodsDiscountSum())
        }
        return allDiscountPrice
    }

    // Returns the promised date, or else the reserved date, each with its time range appended when
    // that range is present.
    fun getPromiseTime(): String {
        val buffer = StringBuffer()
        // The promised pair always wins. A reserved date is used only when promiseDate is null or
        // empty, even if promiseTimeRange has a value.
        if (!promiseDate.isNullOrEmpty()) {
            buffer.append(promiseDate)
            if (!promiseTimeRange.isNullOrEmpty()) {
                // The range is joined with no separator, so date "D" and range "R" give "DR". A
                // range without its date is never shown.
                buffer.append(promiseTimeRange)
            }
        } else {
            if (!reservedDateStr.isNullOrEmpty()) {
                buffer.append(reservedDateStr)
                if (!reservedTimeRange.isNullOrEmpty()) {
                    buffer.append(reservedTimeRange)
                }
            }
        }

        // When neither date is present, the buffer is empty and the placeholder is returned.
        return if (buffer.isNotEmpty()) {
            buffer.toString()
        } else {
            "--"
        }
    }

    //优惠金额
    fun getDiscountPrice_2(): BigDecimal {
        // setScale(2) rounds half up when the difference needs more than two decimals; any
        // failure returns zero with scale 0 instead of 0.00.
        return try {
            //原售价 - 实付价
            this.getOriginalPrice().subtract(this.getPayPrice()).setScale(2, RoundingMode.HALF_UP);
        } catch (ex: java.lang.Exception) {
            BigDecimal(0.0)
        }
    }

    //原售价
    fun getOriginalPrice(): BigDecimal {
        // A price with more than two decimals is rounded half up, e.g. 12.345 becomes 12.35. A
        // value like 12.5 becomes 12.50.
        return this.orderOriginalPrice.setScale(2, RoundingMode.HALF_UP);
    }

    //实付价
    fun getPayPrice(): BigDecimal {
        // Like the original price, the paid price is rounded half up to two decimals.
        return this.orderTotalPayPrice.setScale(2, RoundingMode.HALF_UP);
    }

    //订单的交付类型转换
    fun getDeliveryCatString(): String {
        // Matches the exact code string, so a code with padding or any unlisted code gives "--".
        return when (orderDeleveryCat) {
            "10" -> "现场交易"//营业厅自提
            "20" -> "自提"
            "30" -> "送货"//配送
            "40" -> "快递（铁通）"
            "41" -> "快递（供应商）"
            "50" -> "电子发货（铁通）"
            "51" -> "电子发货（供应商）"
            "60" -> "服务类（铁通）"
            "61" -> "服务类（供应商）"
            "70" -> "不需要发货"
            "71" -> "京东京配"
            "72" -> "京东第三方"
            "73" -> "京东自提"
            else -> "--"
        }
    }

    fun getIsTicketStr(): String {
        // Unlike the other mappers, unknown invoice codes give a single "-".
        return when (isInvoices) {
            "31" -> "不开票"
            "32" -> "随销"
            "33" -> "待开票"
            else -> "-"
        }
    }

    fun getOrderChannelStr(): String {
        // Only the numeric orderChannel is read; orderChannelName is not used here, and any other
        // channel such as 30 gives "--".
        return when (orderChannel) {
            10 -> "门店"
            20 -> "随销"
            40 -> "码店"
            else -> "--"
        }
    }

}

// Property-style reads of the computed values above, as the order screens and adapters use them.
val DetailData.goodsDiscountSum: BigDecimal get() = getGoodsDiscountSum()
val DetailData.promiseTime: String get() = getPromiseTime()
/**
 * Recomputed on each read. For example, an original price of 12.345 rounds to 12.35 and a paid
 * price of 10.004 rounds to 10.00, so this reads 2.35.
 */
val DetailData.discountPrice_2: BigDecimal get() = getDiscountPrice_2()
val DetailData.originalPrice: BigDecimal get() = getOriginalPrice()
val DetailData.payPrice: BigDecimal get() = getPayPrice()
val DetailData.deliveryCatString: String get() = getDeliveryCatString()
val DetailData.orderChannelStr: String get() = getOrderChannelStr()
