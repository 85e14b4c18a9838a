/*
 * Immutable serializable payment option pairing a receive id with a name and type.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class PayWayBean(val paymentReceiveId:String,val name:String,val type:String):Serializable
