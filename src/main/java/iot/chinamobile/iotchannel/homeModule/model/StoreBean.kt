/*
 * Serializable store record; all string fields default to empty, but mangerStyle has no default
 * and must be passed.
 */
package iot.chinamobile.iotchannel.homeModule.model

import java.io.Serializable

data class StoreBean(var groupid:String="",var remark5:String="",var storeId:String="",var storeName:String="",var storeType:String="",var mangerStyle:Int):Serializable
