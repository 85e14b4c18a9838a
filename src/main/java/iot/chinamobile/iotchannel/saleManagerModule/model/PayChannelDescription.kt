/*
 * Payment channel record: receive id, name, type, amount and department code, all mutable strings
 * defaulting to empty.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class PayChannelDescription(
    var paymentReceiveId: String = "",
    var amount: String = "",
    var paymentReceiveName: String = "",
    var type: String = "",
    var deptCode: String = ""
) : Serializable
