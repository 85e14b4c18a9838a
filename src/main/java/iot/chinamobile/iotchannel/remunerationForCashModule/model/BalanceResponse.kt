package iot.chinamobile.iotchannel.remunerationForCashModule.model

import java.io.Serializable

/**
 *
 * FileName: BalanceResponse
 * Description:账户余额
 */
data class BalanceResponse(var message: String,
                           val code: Int,
                           var body: Balance) : Serializable
