/*
 * Holds one goods type: its display name, icon resource and numeric value code.
 */
package iot.chinamobile.iotchannel.widget

data class GoodsTypeBean(
        var name:String="",
        var imgId:Int=-1,
        var value:Int=-1
)
