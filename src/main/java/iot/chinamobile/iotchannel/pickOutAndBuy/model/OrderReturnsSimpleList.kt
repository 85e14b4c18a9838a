/*
 * Holds four immutable, non-null identifiers for an order's return, serializable for transfer.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

data class OrderReturnsSimpleList(
    val orderId: String,
    val subOrderId: String,
    val afterSaleNo: String,
    val returnsNo: String
) : Serializable
