/*
 * Holds one month's bill row with money amounts as strings; sendMoney, number and skuName are its
 * only mutable fields.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

data class MonthBillBean(
    //月账单Bean
    val billMonth: String,
    val billOwnerMonth: String,
    val seq: Int,
    var sendMoney: String,
    val factSendMoney: String,
    val totalNum: Int,
    val accPotCnt: Int,
    val totalMoney: String,
    val factTotalMoney: String,
    var number: Int,
    var skuName: String
) : Serializable
