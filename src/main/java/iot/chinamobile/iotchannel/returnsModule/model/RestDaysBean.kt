/*
 * Serializable record of refund and exchange days left, each paired with its own 1-or-0 permission
 * flag.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable

data class RestDaysBean(
    var refundDayLeft:Int,
    var ifAllowReturn:Int,//1允许,0:不允许
    var ifAllowExchange:Int,//1允许,0:不允许
    var exchangeDayLeft: Int
):Serializable
