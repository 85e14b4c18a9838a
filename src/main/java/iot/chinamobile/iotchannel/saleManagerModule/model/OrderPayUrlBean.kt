/*
 * Pairs an order id with a pay channel description, both defaulting to empty strings and
 * serializable.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class OrderPayUrlBean(var orderId: String = "", var payChannelDescription: String="") : Serializable
