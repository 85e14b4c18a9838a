/*
 * Describes one row of reward data as a serializable value class.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

/**
 * Only remark may be null, and the totals are strings while num and seq are Int.
 */
data class RewardDataBean(
    var rewardType: Int, var sukAppName: String, var num: Int,
    var seq: Int, var totalNum: String, var totalMoney: String, var remark: String?
) : Serializable
