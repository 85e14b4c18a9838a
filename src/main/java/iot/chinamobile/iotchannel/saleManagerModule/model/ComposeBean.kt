/*
 * Serializable record pairing a bundle name and image source with its order items.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderItem
import java.io.Serializable

data class ComposeBean(val bundleName:String,val imageSrc:String,val orderItems:ArrayList<OrderItem>):Serializable {
}
