/*
 * Serializable serial number with its goods status flag and integer exchange way.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable

data class SerialNo(
        var serialNo: String, //序列号
        var goodsStatusSign: String, //物品状态标志
        var exchangeWay: Int
) : Serializable
