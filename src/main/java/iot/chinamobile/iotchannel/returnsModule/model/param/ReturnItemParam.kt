/*
 * Describes one returned line item with its SKU, order item, count and serial numbers.
 */
package iot.chinamobile.iotchannel.returnsModule.model.param

import iot.chinamobile.iotchannel.returnsModule.model.SerialNo
import java.io.Serializable

/**
 * orderExchangeSerial and newSerialNo have no defaults, so callers must always supply them.
 */
data class ReturnItemParam(
        var skuId: String = "",
        var orderItemId: String = "",
        var number: Int = 0,
    var orderExchangeSerial: ArrayList<SerialNo>,

    var newSerialNo:String,

    var returnItemNo: String = ""

) : Serializable
