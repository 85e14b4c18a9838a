/*
 * Holds order, sub-order and returns numbers with a cancel reason; every field is required.
 */
package iot.chinamobile.iotchannel.returnsModule.model.param

import java.io.Serializable

class ReturnDetailParam(
        var orderId: String,
        var subOrderId: String,
        var returnsNo: String,
        var cancelReason: String
) :Serializable
