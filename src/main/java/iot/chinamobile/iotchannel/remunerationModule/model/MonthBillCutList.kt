/*
 * Describes one monthly deduction: return count, a cut flag and amounts as strings, all mutable.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

data class MonthBillCutList(
    //扣除Bean
    var billCutMonth: String,
    var returnCount: Int,
    var cut: Boolean,
    var cutMoney: String,
    var factCutMoney: String,
    var remark: String
) : Serializable
