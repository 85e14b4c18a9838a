/*
 * Mutable, serializable sub-order record whose parameters all have defaults, so it can be built
 * empty and filled field by field.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

/**
 * Discount and logistics fee are Int while totals are Double; orderAuditbizInfo stays null unless
 * set.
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
    var subOrderLogisticsFee: Int = 0,
    var subOrderTotalPrice: Double = 0.0,
    var subrderItemCount: Int = 0,
 var employeeTel: String = ""
):Serializable
