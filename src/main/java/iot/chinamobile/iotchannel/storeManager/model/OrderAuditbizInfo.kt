/*
 * Holds one audited order as an immutable value: consignee contact and address, customer region,
 * employee and store details, logistics state, fee amounts and order identifiers. It has no logic
 * of its own, so equals, hashCode, copy and toString come from the Kotlin data class and compare
 * or print every constructor property.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

/**
 * Every property is non-null, so Kotlin callers must supply all of them. Many properties are typed
 * Any, so each must hold a Serializable object at runtime, or Java serialization of an instance
 * throws NotSerializableException. The fee and amount fields are plain Double values, and nothing
 * here applies a unit or rounding to them.
 */
data class OrderAuditbizInfo(
    val addressId: Any,
    val agencyFee: Double,
    val auditbizDetails: Any,
    val auditbizId: Any,
    //订单状态
    val auditbizStatus: String,
    val auditbizStatusName: Any,
    val auditbizinfoStatus: Any,
    //宽带账号
    val broadbandAccount: String,
    val classAllLevelName: Any,
    //收货地址
    val consigneeAdress: String,
    val consigneeAdressAll: Any,
    //收货人姓名
    val consigneeRealname: String,
    //收货人电话
    val consigneeTelphone: String,
    val consigneeTelphone2: Any,
    val consigneeZip: Any,
    val createEndTime: Any,
    val createStaTime: Any,
    //区
    val customerArea: String,
    val customerAreaId: Any,
    //市
    val customerCity: String,
    val customerCityId: Any,
    val customerCountry: String,
    //省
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
    val enterpriseName: String,
    val enterpriseTaxCode: String,
    val expressNo: Any,
    val identityCard: Any,
    val jdAreaId: Any,
    val jdCityId: Any,
    val jdProvinceId: Any,
    val jdStreetId: Any,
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
    val number: Any,
    //订单id
    val orderAuditbizId: String,
    val orderAuditbizItemList: Any,
    val orderDeleveryCat: Any,
    val orderId: String,
    val provinceInfo: String,
    val reconciliationStatus: Any,
    val reconciliationTime: Any,
    val sex: String,
    val shopId: String,
    val skuName: Any,
    val spuName: Any,
    val storeId: Any,//门店编码
    val storeIdList: Any,
    val storeName: Any,//门店名称
    //子订单
    val subOrderId: String,
    val thirdPartyOrderId: Any
): Serializable
