/*
 * Immutable Serializable record of an order result: order, sub-order and serial ids, result text,
 * comment and Data.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

data class OrderDetailNewBean(
    val data: Data,
    val orderId: String,
    val result: String,
    val resultComment: String,
    val serialId: String,
    val subOrderId: String
) : Serializable
