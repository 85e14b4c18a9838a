/*
 * Pairs a reward sum with one page of sub-order bill info.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable
import java.math.BigDecimal

/**
 * The sum uses BigDecimal to keep decimal amounts exact.
 */
data class RewardListResponse(
    val remunationSum: BigDecimal,
    var subOrderBillAppInfoPage: OrderInfoPage
):Serializable
