/*
 * Order configuration query result: a result string and a ConfigData list, plus order and
 * sub-order ids.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

data class OrderConfigQuery(
    val data: List<ConfigData>,
    val infos: Any,
    val orderId: Any,
    val result: String,
    val resultComment: Any,
    val serialId: Any,
    val subOrderId: Any
):Serializable
