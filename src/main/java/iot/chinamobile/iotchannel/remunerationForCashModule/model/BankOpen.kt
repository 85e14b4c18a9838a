package iot.chinamobile.iotchannel.remunerationForCashModule.model

import java.io.Serializable

/**
 *
 * FileName: BankOpen
 * Description: 开户银行实体
 */
data class BankOpen(val itemName: String,
                    val itemValue: String) : Serializable
