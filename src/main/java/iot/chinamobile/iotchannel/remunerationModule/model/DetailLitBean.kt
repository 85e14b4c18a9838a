/*
 * Holds one order item's detail: profit amounts as strings, return and remaining counts, plus a
 * budget bill and cut list, all serialized together.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

data class DetailLitBean(
    //订单详情Bean
    val number: Int,
    val orderId: String,
    val orderItemId: String,
    val skuName: String,
    val returnStatus: String,
    val managerStyle: String,
    val inclTaxProfit: String,
    var exclTaxProfit: String,
    var returnNum: Int,
    var remainNum: Int,
    val settlementBudgetBill: SettlementBudgetBill,
    var settlementBillCutList: ArrayList<BillCutListBean>
) : Serializable {
}
