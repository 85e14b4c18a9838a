/*
 * Serializable pair of a goods ID and the quantity chosen for it.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import java.io.Serializable

data class GoodsSelectCountBean(
    /** 商品ID */
    var goodsId: String = "",
    /** 购买数量 */
    var num: Int = 0
) : Serializable
