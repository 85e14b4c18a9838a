/*
 * Serializable return request holding province, order, employee and reason fields plus the
 * OrderReturnsItem list; every field defaults to empty.
 */
package iot.chinamobile.iotchannel.returnsModule.model.param

import java.io.Serializable

data class RequestExchangeInfo(
        var provinceInfo: String = "",
        var orderId :String = "",
        var subOrderId :String = "",
        var employeeId :String = "",
        var employeeName :String = "",
        var returnReason :String = "",
        var returnsDesc :String = "",//退货申请说明
        var orderReturnsItems:ArrayList<OrderReturnsItem> = arrayListOf()
) : Serializable
