package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

/**
 * 商品规格属性
 */
data class GoodSpecificBean(
    val k: String,
    val v: String
) : Serializable
