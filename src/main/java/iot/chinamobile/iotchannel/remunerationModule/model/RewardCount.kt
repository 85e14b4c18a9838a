package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable
import java.math.BigDecimal

/**
 * 账单统计数据
 */
data class RewardCount(var toEffect: BigDecimal, // 待生效
                       var toSend: BigDecimal, // 待发放
                       var sending: BigDecimal, // 发放中
                       var refused: BigDecimal // 已拒绝
):Serializable
