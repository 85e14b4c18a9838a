/*
 * Wraps a StoreSubmitOrderBean in a mutable orderInfo property.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

data class OrderInfoBean(
    var orderInfo: StoreSubmitOrderBean
):Serializable
