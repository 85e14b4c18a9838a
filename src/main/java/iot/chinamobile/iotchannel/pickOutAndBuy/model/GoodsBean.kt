/*
 * Mutable Serializable goods record with defaults for every field; its list holds further
 * GoodsBean instances, so goods can nest.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

data class GoodsBean(
    var name: String = "",
    var goodsType: Int = 1,
    var price: Double = 0.0,
    var space: String = "黑色 16g",
    var list: ArrayList<GoodsBean> = ArrayList(),
    var imageStr: String = ""
) : Serializable
