/*
 * Holds one labelled reward count, with both count and reward type kept as strings.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

data class RewardCountBean(
    var countName: String,
    var countTip: String,
    var countIcon: Int,
    var count: String,
    var rewardType: String
) : Serializable
