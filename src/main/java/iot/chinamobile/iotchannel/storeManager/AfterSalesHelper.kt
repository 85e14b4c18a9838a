package iot.chinamobile.iotchannel.storeManager

import android.view.View
import iot.chinamobile.iotchannel.storeManager.model.OrderDetailItem
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderItem

/**
 * 售后判断工具类
 * 用于判断售后类型
 */
object AfterSalesHelper {

    /**
     * managerStyle 为 "0" 或 "1" 时返回 true
     */
    fun isManagedStyle(managerStyle: String): Boolean {
        // Exact string comparison: null cannot reach this, and values with spaces or other codes
        // count as not managed.
        return managerStyle == "0" || managerStyle == "1"
    }

    /**
     * 根据子订单类型、子订单状态和商品管理方式获取售后类型
     */
    fun getAfterSalesType(subOrderCat: String, subOrderStatus: String, managerStyle: String): String {
        // The two refund cases are mirror images: category "67" at status "02" needs a managed
        // style, category "61" at status "05" needs an unmanaged one. Everything else falls back
        // to after-sales.
        return if (subOrderCat == "67" && subOrderStatus == "02" && isManagedStyle(managerStyle)) {
            "申请退款"
        } else if (subOrderCat == "61" && subOrderStatus == "05" && !isManagedStyle(managerStyle)) {
            "申请退款"
        } else {
            "申请售后"
        }
    }

    /**
     * 根据子订单类型、子订单状态和订单商品列表获取售后类型
     * @param subOrderCat 子订单类型
     * @param subOrderStatus 子订单状态
     * @param orderItems 订单商品列表
     * @return "申请售后" 或 "申请退款"
     */
    fun getAfterSalesTypeForItems(subOrderCat: String, subOrderStatus: String, orderItems: ArrayList<OrderDetailItem>): String {
        // 仅在 subOrderCat 为 "67" 且 subOrderStatus 为 "02" 时按商品管理方式区分
        if (subOrderCat == "67" && subOrderStatus == "02") {
            // One managed item is enough to turn the whole order into a refund. An empty list
            // gives false and so "申请售后".
            val isManaged = orderItems.any { isManagedStyle(it.managerStyle) }
            return if (isManaged) "申请退款" else "申请售后"
        }
        return "申请售后"
    }

    /**
     * 根据子订单类型、子订单状态和订单商品列表获取售后类型（StoreOrderItem 版本）
     * @param subOrderCat 子订单类型
     * @param subOrderStatus 子订单状态
     * @param orderItems 订单商品列表（StoreOrderItem）
     * @return "申请售后" 或 "申请退款"
     */
    fun getAfterSalesTypeForStoreItems(subOrderCat: String, subOrderStatus: String, orderItems: ArrayList<StoreOrderItem>?): String {
        // A null list is treated like a list with no managed items.
        if (orderItems == null) {
            return "申请售后"
        }
        // 仅在 subOrderCat 为 "67" 且 subOrderStatus 为 "02" 时按商品管理方式区分
        if (subOrderCat == "67" && subOrderStatus == "02") {
            // Unlike getAfterSalesType, category "61" at status "05" is not checked here, so that
            // case always yields "申请售后".
            val isManaged = orderItems.any { isManagedStyle(it.managerStyle) }
            return if (isManaged) "申请退款" else "申请售后"
        }
        return "申请售后"
    }

    /**
     * 判断订单中是否有 managerStyle 为 "0" 或 "1" 的商品
     * @param orderItems 订单商品列表（OrderDetailItem）
     */
    fun hasManagedItem(orderItems: ArrayList<OrderDetailItem>): Boolean {
        // The early return gives the same result as any() on an empty list.
        if (orderItems.isEmpty()) return false
        return orderItems.any { it.managerStyle == "0" || it.managerStyle == "1" }
    }

    /**
     * 判断订单列表中是否有 managerStyle 为 "0" 或 "1" 的商品
     * @param dataList 订单商品列表（StoreOrderItem）
     */
    fun hasManagedStoreItem(dataList: List<StoreOrderItem>?): Boolean {
        if (dataList.isNullOrEmpty()) return false
        return dataList.any { it.managerStyle == "0" || it.managerStyle == "1" }
    }

    /**
     * 计算售后按钮显示状态
     * @param subOrderCat 子订单类型
     * @param subOrderStatus 子订单状态
     * @param havePhysicalItems 订单中是否有实体商品
     * @return View.VISIBLE 或 View.GONE
     */
    fun getActionVisibility(subOrderCat: String, subOrderStatus: String?, havePhysicalItems: Boolean): Int {
        // A null status hides the button before any category check.
        if (subOrderStatus == null) return View.GONE
        // Category "61" at status "05" shows the button whether or not there are physical items.
        if (subOrderCat == "61" && subOrderStatus == "05") return View.VISIBLE
        // For category "67", status "02" is in this list, so it can show the button even though it
        // only offers a refund.
        if (subOrderCat == "67" && subOrderStatus in listOf("02", "03", "04", "05", "15")) {
            if (havePhysicalItems) return View.VISIBLE
        }
        return View.GONE
    }

    /**
     * 判断商品是否可退货
     * @param visibility 售后按钮可见性
     * @param nonReturnable 商品是否不可退货
     * @param itemStatus 商品状态，"0" 时可退货
     * @return true=可退货
     */
    fun isReturnable(visibility: Int, nonReturnable: Boolean, itemStatus: String): Boolean {
        // All three conditions must hold. A hidden button blocks a return even for an item with
        // status "0".
        return visibility == View.VISIBLE && !nonReturnable && itemStatus == "0"
    }
}
