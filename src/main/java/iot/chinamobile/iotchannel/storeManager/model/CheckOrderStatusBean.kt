/*
 * Serializable pair of an optional serial id and a boolean order status.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

data class CheckOrderStatusBean(
    val serialId: String? = null,//订单流水号
    val orderStatus: Boolean,
) : Serializable
