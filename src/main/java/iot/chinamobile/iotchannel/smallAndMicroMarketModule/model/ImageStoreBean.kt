/*
 * Serializable image record holding file name, file path and URL strings.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.model

import java.io.Serializable

data class ImageStoreBean(val fileName:String,val filePath:String,val url:String):Serializable
