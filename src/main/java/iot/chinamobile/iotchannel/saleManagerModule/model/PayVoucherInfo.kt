/*
 * Payment voucher fields (payer account and name, bank serial number, amount, file path), all
 * mutable and empty by default.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class PayVoucherInfo(
    var payAccount: String = "",
    var payerName: String = "",
    var bankSerialNo: String = "",
    var amount: String = "",
    var filePath: String = ""
) : Serializable
