/*
 * Carries a withdrawal's balance, updateMoney and transaction serial number, all as Serializable
 * strings.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.model

import java.io.Serializable

data class WithdrawalBean (
    var balance:String,
    var updateMoney:String,
    var transactionSerialNumber:String
):Serializable
