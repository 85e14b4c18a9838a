/*
 * Holds one order-cancellation outcome as immutable strings, serializable with standard Java
 * serialization.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class OrderCancelBean(
    val orderId: String,
    val result: String,
    val resultComment: String,
    val serialId: String,
    val subOrderId: String
) : Serializable
