package iot.chinamobile.iotchannel.remunerationForCashModule.model

import java.io.Serializable

/**
 * 账户余额
 */
data class Balance(var availableBalance: String) : Serializable //可用余额
