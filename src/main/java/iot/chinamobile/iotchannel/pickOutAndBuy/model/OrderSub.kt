/*
 * Holds one sub-order: handling employee and department, shop, audit info, line items, item count
 * and prices. Being Serializable, the referenced item and audit objects must be serializable too.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import iot.chinamobile.iotchannel.saleManagerModule.model.CustomUserInfoBean
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class OrderSub(
    var discountPrice: Int = 0,
    var employeeDeptCode: String = "",
    var employeeDeptName: String = "",
    var employeeId: String = "",
    var employeeName: String = "",
    var employeeNo: String = "",
    var orderAuditbizInfo: CustomUserInfoBean? = null,
    var orderItems: MutableList<OrderItemInfo> = mutableListOf(),
    var orderTotalPayPrice: Double = 0.0,
    var roomStoreId: String = "",
    var shopName: String = "",
    var orderDeleveryCat: String = "",
    var subOrderCat: String = "",
    var subOrderLogisticsFee: Int = 0,
    var subOrderTotalPrice: Double = 0.0,
    var subrderItemCount: Int = 0,
    var employeeTel: String = ""
):Serializable
