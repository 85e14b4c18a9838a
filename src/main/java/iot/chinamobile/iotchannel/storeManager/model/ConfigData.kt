/*
 * Serializable per-shop settings: several numeric time limits as Doubles, a config type, a
 * province and an untyped shopId.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

data class ConfigData(
    val afterSaleTimeLimit: Double,
    val appraiseTimeLimit: Double,
    val configType: String,
    val goodTimeLimit: Double,
    val orderFinishTimeLimit: Double,
    val orderNormalLimit: Double,
    val province: String,
    val seckillTimeLimit: Double,
    val shopId: Any
) : Serializable
