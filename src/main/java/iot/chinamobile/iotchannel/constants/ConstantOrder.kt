/*
 * Defines order status codes as two-digit strings, which requests key by "status", plus helpers
 * that group the codes for status filters. Each helper builds a new mutable ArrayList on every
 * call, so a caller can change its list without affecting any other caller.
 */
package iot.chinamobile.iotchannel.constants

/**
 * 订单状态
 */
const val ORDER_STATE = "status"

//全部
const val ORDER_STATE_ALL = "all"

//订单创建待支付
const val ORDER_STATE_TO_PAY = "01"

//已支付待发货
const val ORDER_STATE_UN_DELIVER = "02"

//已发货在途
const val ORDER_STATE_DELIVERED = "03"

//已签收未退换
const val ORDER_STATE_SIGNED = "04"

//已签收待退款
const val ORDER_STATE_RECEIVED = "05"

//退款中
const val ORDER_STATE_IN_RETURN = "06"

//退款已完成
const val ORDER_STATE_AFTER_SALE = "07"

//交易完成
const val ORDER_STATE_TRANSACTION_COMPLETED = "08"

//订单已关闭
const val ORDER_STATE_CLOSED = "09"

//订单已挂起
const val ORDER_STATE_HANG_UP = "10"

//订单已取消
const val ORDER_STATE_CANCELLED = "11"

//订单服务费终审中
const val ORDER_STATE_SERVICING = "12"

//订单服务费终审被拒绝
const val ORDER_STATE_REFUSE = "15"

//交易完成已售后
const val ORDER_STATE_BEEN_RETURNED = "17"

//结算异常
const val ORDER_STATE_STATEMENT = "98"

fun getToPayStates() = ArrayList<String>().apply {
    add(ORDER_STATE_TO_PAY)
}

fun getUnDeliverStates() = ArrayList<String>().apply {
    add(ORDER_STATE_UN_DELIVER)
}

fun getDeliveredStates() = ArrayList<String>().apply {
    add(ORDER_STATE_DELIVERED)
}

/**
 * The finished group joins the refund and after-sale states with completed and cancelled orders.
 * Signed (04) is not included.
 */
fun getFinishStates() = ArrayList<String>().apply {
    add(ORDER_STATE_RECEIVED)
    add(ORDER_STATE_IN_RETURN)
    add(ORDER_STATE_AFTER_SALE)
    add(ORDER_STATE_TRANSACTION_COMPLETED)
    add(ORDER_STATE_CANCELLED)
}

/**
 * Lists every status code except delivered (03), signed (04) and hung up (10). ORDER_STATE_ALL is
 * not a status code and is in no group.
 */
fun getAllStatesAppSale() = ArrayList<String>().apply {
    add(ORDER_STATE_TO_PAY)
    add(ORDER_STATE_UN_DELIVER)
    add(ORDER_STATE_RECEIVED)
    add(ORDER_STATE_IN_RETURN)
    add(ORDER_STATE_AFTER_SALE)
    add(ORDER_STATE_TRANSACTION_COMPLETED)
    add(ORDER_STATE_CANCELLED)
    add(ORDER_STATE_SERVICING)
    add(ORDER_STATE_CLOSED)
    add(ORDER_STATE_REFUSE)
    add(ORDER_STATE_BEEN_RETURNED)
    add(ORDER_STATE_STATEMENT)
}

fun getCancelStates() = ArrayList<String>().apply {
    add(ORDER_STATE_CLOSED)
}
