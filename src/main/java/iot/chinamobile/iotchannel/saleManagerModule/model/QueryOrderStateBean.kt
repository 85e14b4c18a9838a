/*
 * Pairs an order id with the list of its sub-order status records.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class QueryOrderStateBean(
    val orderId: String,
    val subOrderStatusInfoVos: List<SubOrderStatusInfoVo>
):Serializable
