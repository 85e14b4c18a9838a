/*
 * Holds one reward transaction record as a Serializable data class whose fields are mutable
 * strings, except the integer transactionStatus. The derived transactionAmountTxt is recomputed on
 * each read from transactionAmount with its sign characters removed.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.model

import java.io.Serializable

data class RewardDetailBean(
    var tradeType: String,
    var transactionTime: String,
    var transactionId: String,
    var transactionAmount: String,
    var receiveAmount: String,
    var employeeFee:String,
    var transactionStatus: Int,
    var statusDesc: String,
    var receiveAccountName: String,
    var receiveAccountNo: String,
    var balance: String
) : Serializable{

    /**
     * 交易金额文本
     */
    val transactionAmountTxt: String get() {
        var tmp=""
        try {
            // For example, "+12.50" becomes "12.50"; every '+' and '-' is removed, not only a
            // leading one.
            tmp=transactionAmount.replace("+","").replace("-","")
        }catch (e:Exception){

        }
        return tmp
    }
}
