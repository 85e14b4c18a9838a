/*
 * Receives the order detail item whose after-sales button was tapped.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import iot.chinamobile.iotchannel.storeManager.model.OrderDetailItem

interface OrderItemClickListener {
    fun onItemClick(clickData: OrderDetailItem)
}
