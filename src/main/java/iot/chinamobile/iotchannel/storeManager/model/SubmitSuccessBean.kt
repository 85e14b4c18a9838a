/*
 * Holds one order record as a read-only value: identifiers, customer and employee details, prices
 * and discounts, payment and delivery fields, status text, and a list of sub-order entries. The
 * class has no methods of its own and only carries data. Every property is a non-null val, and it
 * is fixed once the object is built. Its only other behaviour comes from being a Kotlin data class
 * that also implements java.io.Serializable.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

/**
 * Being a data class, equals, hashCode, toString, copy and componentN are generated over every
 * constructor property, so two instances are equal only when all fields match, orderSubInfos
 * included. Java serialization walks every field. Properties typed Any must therefore hold
 * Serializable objects at runtime, and so must each StoreOrderSubInfo in orderSubInfos, or writing
 * the object throws NotSerializableException. Money fields such as orderTotalPrice and
 * discountPrice are Double, so sums and comparisons can carry binary rounding error. orderChannel
 * is written as kotlin.Int, which is the same type as the plain Int used for orderItemCount.
 */
data class SubmitSuccessBean(val activeInfo: String,
                             val addressId: String,
                             val appraiseStatus: Any,
                             val approvedCode: Any,
                             val closeTime: Any,
                             val cmccId: Any,
                             val consumerPaymentType:Any,
                             val couponUserDetails: Any,
                             val createTime: String,
                             val customerId: Any,
                             val customerLoginAccount: Any,
                             val customerName: String,
                             val customerNote: String,
                             val customerType: String,
                             val deduction: Double,
                             val deductionName: String,
                             val deliveryTime: String,
                             val discountName: String,
                             val discountPrice: Double,
                             val employeeId: String,
                             val employeeName: String,
                             val escrowTradeNo: String,
                             val expireTime: String,
                             val hallShopId: String,
                             val isInvoices: String,
                             val mallName: String,
                             val orderAddress: String,
                             val orderCat: Any,
                             val orderChannel:kotlin.Int,
                             val orderChannelCat: Double,
                             val orderChannelCatName: String,
                             val orderChannelName: String,
                             val orderId: String,
                             val orderItemCount: Int,
                             val orderListSubmitInfo: Any,
                             val orderLogisticsFee: Double,
                             val orderNote: Any,
                             val orderOriginalPrice: Double,
                             val orderOthStatus: Any,
                             val orderStatus: String,
                             val orderStatusNote: Any,
                             val orderSubInfos: List<StoreOrderSubInfo>,
                             val orderTotalPayPrice: Double,
                             val orderTotalPrice: Double,
                             val orderTotalPriceNote: Any,
                             val orderType: String,
                             val payChannel: String,
                             val payChannelDescription: Any,
                             val payDesc: Any,
                             val paySerial: Any,
                             val payTime: Any,
                             val payVoucher: Any,
                             val paymentDeptCode: String,
                             val paymentType: Any,
                             val promiseDate: Any,
                             val promiseTimeRange: Any,
                             val provinceDeptCode: Any,
                             val provinceInfo: String,
                             val reservationCat: Any,
                             val reservedDateStr: Any,
                             val reservedTimeRange: Any,
                             val serialId: String,
                             val servicePhone: Any,
                             val subOrderCount: Int,
                             val subOrderId: Any,
                             val thirdPartyOrderId: Any) : Serializable
