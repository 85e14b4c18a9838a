/*
 * Holds one sub-order of a sales order as an immutable record: who handled it, which shop it
 * belongs to, its prices, its status and its line items. It implements Serializable, so Java
 * serialization of an instance only succeeds if the nested CustomUserInfoBean and every OrderItem2
 * in the list are serializable too.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable
import java.math.BigDecimal

/**
 * Every property is non-nullable, so each must be given a value when an instance is built.
 * Equality and copy cover all of them. Prices use mixed types (Int, Double, BigDecimal), so adding
 * or comparing them needs explicit conversion.
 */
data class OrderSubItem(
    val actEmployeeId: String,
    val actEmployeeNo: String,
    val closeTime: String,
    val createTime: String,
    val crmOrderId: String,
    val discountPrice: Int,
    val employeeDeptCode: String,
    val employeeDeptName: String,
    val employeeId: String,
    val employeeName: String,
    val employeeNo: String,
    val expressStatus: String,
    val isInvoices: String,
    val orderAuditbizInfo: CustomUserInfoBean,
    val orderChannel: Int,
    val orderChannelCat: Int,
    val orderId: String,
    val orderItems: List<OrderItem2>,
    val orderTotalPayPrice: Double,
    val provinceInfo: String,
    val roomStoreId: String,
    val shopCityId: String,
    val shopId: String,
    val shopName: String,
    val storeId: String,
    val subCustomerId: String,
    val subCustomerNote: String,
    val subIsUnpackingInspection: Boolean,
    val subOrderCat: String,
    val subOrderDeleveryCat: String,
    val subOrderFlowCat: String,
    val subOrderId: String,
    val subOrderLogisticsFee: Int,
    val subOrderOriginalPrice: BigDecimal,
    val subOrderPreStatus: String,
    val subOrderStatus: String,
    val subOrderStatusNote: String,
    val subOrderTotalPrice: Double,
    val subReservationCat: String,
    val subrderItemCount: Int
): Serializable
