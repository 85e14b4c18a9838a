/*
 * Serializable settlement bill whose detail list holds BillDetailListBean entries instead.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

data class SettlementBudgetBill(
        var auditAdvice:String,
        var clearType:String,
        var settlementBillDetailList:ArrayList<BillDetailListBean>
):Serializable
