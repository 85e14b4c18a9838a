/*
 * Picks a goods row's layout: items with child goods get the combo layout, and all others get the
 * single-goods layout.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderItem
import typesupport.ViewTypeResolver

class OrderItemLayoutResolver internal constructor() : ViewTypeResolver<OrderItem> {
    override fun getItemViewType(item: OrderItem, position: Int): Int {
        return if (item.groupChildGoods.size > 0) {
            R.layout.layout_order_detail_group_item
        } else {
            R.layout.layout_order_goods_detail
        }
    }
}
