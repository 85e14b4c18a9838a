/*
 * Serializable name and path pair that uploadImage returns inside BaseResponse.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.model

import java.io.Serializable

data class ImageBean(val name:String,val path:String):Serializable
