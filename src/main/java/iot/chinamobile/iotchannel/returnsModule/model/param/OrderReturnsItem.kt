/*
 * Returned line item keyed by sku and order item, with a count defaulting to zero.
 */
package iot.chinamobile.iotchannel.returnsModule.model.param

import java.io.Serializable

data class OrderReturnsItem(
    var skuId:String = "",
    var orderItemId:String = "",
    var number: Int = 0
) : Serializable
