/*
 * Holds one order's audit record as an immutable value: consignee contact and address, customer
 * region names and ids, logistics and fee details, reconciliation state and the item list. As a
 * data class, its equality, hashCode, toString and copy cover every constructor property, and
 * since it implements Serializable the whole record can be written through Java serialization.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.model

import java.io.Serializable

/**
 * Serializing an instance succeeds only if each runtime value held in the Any-typed properties,
 * and every element of orderAuditbizItemList, is itself serializable; otherwise writing throws
 * NotSerializableException.
 */
data class OrderAuditbizInfo(
    val addressId: Any,
    val agencyFee: Double,
    val auditbizId: Any,
    val auditbizStatus: String,
    val auditbizinfoStatus: String,
    val broadbandAccount: String,
    val consigneeAdress: String,
    val consigneeRealname: String,
    val consigneeTelphone: String,
    val consigneeTelphone2: Any,
    val consigneeZip: Any,
    val createEndTime: Any,
    val createStaTime: Any,
    val customerArea: String,
    val customerAreaId: Any,
    val customerCity: String,
    val customerCityId: Any,
    val customerCountry: String,
    val customerPrivince: String,
    val customerPrivinceId: Any,
    val customerStreet: Any,
    val customerStreetId: Any,
    val customerType: String,
    val customerZip: Any,
    val deliveryAmount: Double,
    val depts: Any,
    val employeeDeptCode: String,
    val employeeDeptName: String,
    val employeeId: String,
    val employeeName: Any,
    val enterpriseName: Any,
    val enterpriseTaxCode: Any,
    val expressNo: Any,
    val identityCard: Any,
    val logisticsCreateTime: Any,
    val logisticsFee: Double,
    val logisticsFeeChanel: Any,
    val logisticsFeeSerial: Any,
    val logisticsId: Any,
    val logisticsName: Any,
    val logisticsResult: Any,
    val logisticsResultLast: Any,
    val logisticsSettlementStatus: Any,
    val logisticsSettlementTime: Any,
    val logisticsStatus: Any,
    val logisticsTradeNo: Any,
    val logisticsType: String,
    val logisticsUpdateTime: Any,
    val orderAuditbizId: String,
    val orderAuditbizItemList: List<Any>,
    val orderId: String,
    val provinceInfo: String,
    val reconciliationStatus: Any,
    val reconciliationTime: Any,
    val sex: String,
    val shopId: Any,
    val subOrderId: String
): Serializable
