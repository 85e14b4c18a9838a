/*
 * Immutable Serializable record holding a bundle's id, name, image source and order items.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

data class BundleItemVo(
    val bundleId: String,
    val bundleName: String,
    val imageSrc: String,
    val orderItems: List<OrderItem>
) : Serializable
