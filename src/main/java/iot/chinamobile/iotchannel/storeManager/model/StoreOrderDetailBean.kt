/*
 * Wraps one order's detail data with result text and a serial id; `orderId`, `subOrderId` and
 * `infos` are untyped (`Any`).
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

data class StoreOrderDetailBean(
    val data: DetailData,
    val infos: Any,
    val orderId: Any,
    val result: String,
    val resultComment: String,
    val serialId: String,
    val subOrderId: Any):Serializable
