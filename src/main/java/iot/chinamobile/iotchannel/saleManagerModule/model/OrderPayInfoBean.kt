package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

/**
 * Serializable, so every field type, including PayChannelDescription in payChannelList, must also
 * be serializable. realMoney null or empty gives payPrice zero, but a non-numeric string makes
 * BigDecimal throw. setScale(2) rounds half up if more than two decimals are given, e.g. 88.505
 * becomes 88.51. discountPrice is orderTotalPrice minus payPrice, e.g. 100.00 - 88.50 = 11.50.
 */
data class OrderPayInfoBean(
        var orderId: String = "",//订单id
        var orderTotalPrice: String = "",//整单总价
        var totalPrice: String = "",//实际支付总价
        var cusName: String? = "",//客户名称
        var cusPhone: String? = "",//客户手机号
        var cusAddress: String? = "",//客户地址
        var employeeName: String = "",//员工名称
        var employeeId: String = "",//员工id
        var paymentDeptCode: String = "",//机构编码
        var realMoney: String? = "",
        var payeeName: String? = "",
        var payeeId: String? = "",
        var companyName: String = "",//公司名称
        var isCompanyBuy: Boolean = false,//是否对公购物
        var saleType: String = "",//销售方式
        var subOrderId: String = "",//子订单id
        var payChannelList: ArrayList<PayChannelDescription> = arrayListOf(),
) : Serializable {
    //客户名称、手机号、地址均为空时为true
    val isShowUserInfo get() = cusName.isNullOrEmpty() && cusPhone.isNullOrEmpty() && cusAddress.isNullOrEmpty()

    //实际支付金额，realMoney为空时为0
    val payPrice: BigDecimal
        get() = realMoney?.takeIf { it.isNotEmpty() }?.let { BigDecimal(it).setScale(2, RoundingMode.HALF_UP) }
                ?: BigDecimal(0.0)

    //实际减免金额
    val discountPrice
        get() = BigDecimal(orderTotalPrice).subtract(payPrice).setScale(2, RoundingMode.HALF_UP)
}
