/*
 * Mutable Serializable holder of an order id and its OrderSubInfoBean list, both defaulting to
 * empty.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

data class EnterSerialBean(
    var orderId: String = "",
    var orderSubInfos: MutableList<OrderSubInfoBean> = ArrayList()
) : Serializable
