/*
 * Holds one sub-order's labor-fee details and its item list, and turns the order's channel and
 * status codes into display labels. Both label methods read the current values of var fields, so a
 * changed code changes the label; codes they do not list give an empty string.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

/**
 *劳务订单详情
 */
data class RewardOrderDetailBean(
    var orderChannel: String,//渠道
    var orderId: String,//大订单id
    var subOrderId: String,//小订单号
    var subOrderStatus: String,//订单状态
    var orderTotalRemunation: String,//总劳务
    var totalNum: Int,//产品总数量
    var orderSettlementStatus: String,//结算状态
    var factOrderTotalRemunation: String,//结算劳务
    val orderItems: ArrayList<DetailLitBean>//明细列表
) : Serializable {

    /**
     * 订单渠道
     */
    fun getOrderChannelStr(): String {
        // Matches the whole string exactly, so "10" gives 门店, but "010" or " 10" falls through to
        // the empty label.
        when (this.orderChannel) {
            "10" -> {
                return "门店"
            }
            "20" -> {
                return "随销"
            }
            "40" -> {
                return "码店"
            }
            else -> {
                // Any other channel code, including an empty one, returns an empty label instead
                // of throwing.
                return ""
            }
        }
    }

    /**
     * 订单状态
     */
    fun getSubOrderStateName(): String {

        // Some codes share a label: "05" and "08" both give 已完成, and "09" and "11" both give 已取消,
        // so the code cannot be recovered from the label.
        when (this.subOrderStatus) {
            "01" -> {
                return "待付款"
            }
            "02" -> {
                return "待发货"
            }
            "03" -> {
                return "已发货"
            }
            "04" -> {
                return "已完成售后"
            }
            "05" -> {
                return "已完成"
            }
            "06" -> {
                return "退货中"
            }
            "07" -> {
                return "退款中"
            }
            "08" -> {
                return "已完成"
            }
            "09" -> {
                return "已取消"
            }
            "10" -> {
                return "挂起"
            }
            "11" -> {
                return "已取消"
            }
            "12" -> {
                return "服务中"
            }
            "98" -> {
                return "结单"
            }
            else -> {
                // Codes outside this set, such as "13", return an empty string.
                return ""
            }
        }
    }
}
