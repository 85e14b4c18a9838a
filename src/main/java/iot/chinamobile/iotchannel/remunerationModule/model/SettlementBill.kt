/*
 * Serializable settlement bill whose detail list holds MonthBillBean entries.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

data class SettlementBill(
    val auditAdvice: String,
    var clearType: String,
    var settlementBillDetailList: ArrayList<MonthBillBean>
):Serializable
