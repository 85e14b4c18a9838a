/*
 * Mutable Serializable pair of an order item id and serial number, both defaulting to empty
 * strings.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

data class OrderItemEnter(
    var orderItemId: String = "",
    var serialNo: String = ""
) : Serializable
