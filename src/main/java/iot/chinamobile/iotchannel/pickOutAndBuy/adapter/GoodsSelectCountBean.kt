/*
 * Serializable record pairing a goods id with a selected count.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.adapter

import java.io.Serializable

data class GoodsSelectCountBean(var goodsId: String = "", var num: Int = 0) : Serializable
