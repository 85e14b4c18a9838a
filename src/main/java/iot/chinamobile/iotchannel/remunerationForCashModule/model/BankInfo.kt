package iot.chinamobile.iotchannel.remunerationForCashModule.model

import java.io.Serializable

/**
 * 银行卡信息
 */
data class BankInfo(
        var accountName: String,
        var bankCode: String,
        var bankValue: String,
        var bankName: String,
        var state: Int,
        var bankId: String) : Serializable
