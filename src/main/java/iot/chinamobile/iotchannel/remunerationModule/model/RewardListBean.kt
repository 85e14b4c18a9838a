/*
 * Carries one sub-order's reward entry as serializable data.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

/**
 * Only subOrderId and factOrderTotalRemunation can be reassigned, and every other field is fixed
 * at construction.
 */
data class RewardListBean(
    val payTime: String,
    val orderSettlementStatus: String,
    val orderChannel: String,
    var subOrderId: String,
    val orderTotalRemunation: String,
    var factOrderTotalRemunation: String,
    val seq: Int,
    val totalNum: Int
) : Serializable
