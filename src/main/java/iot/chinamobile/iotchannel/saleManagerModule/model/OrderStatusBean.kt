/*
 * Immutable, serializable order status reply: result text, IDs and status entries; subOrderId is
 * untyped.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class OrderStatusBean(
    val data: List<StatusData>,
    val orderId: String,
    val result: String,
    val resultComment: String,
    val serialId: String,
    val subOrderId: Any
):Serializable
