/*
 * Pairs a sub-order ID with its entered items, both defaulting empty.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

data class OrderSubInfoBean(
    var orderItems: MutableList<OrderItemEnter> = mutableListOf(),
    var subOrderId: String = ""
):Serializable
