/*
 * Serializable holder for one discount price, kept as a String.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class OrderSubmitInfoBean(
    val discountPrice: String
):Serializable
