/*
 * Holds one small-market user record as a flat set of mutable properties. Text fields default to
 * empty strings and numeric codes default to zero, so a record can be built with no arguments and
 * filled in field by field. Implementing Serializable lets the whole record be written with Java
 * serialization, since every property is a String or an Int.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.model

import java.io.Serializable

/**
 * As a data class, its equals, hashCode, toString and copy cover every constructor property, so
 * two records are equal only when all fields match. Times, amounts and phone numbers stay as raw
 * strings, with no parsing or checks here.
 */
data class SmallMarketUserBean(
    var allMonthlyConsumption: String = "",
    var broadband: String = "",
    var broadbandExpirationTime: String = "",
    var broadbandOperator: Int = 0,
    var businessLicense: String = "",
    var businessName: String = "",
    var createBy: String = "",
    var createByDeptCode: String = "",
    var createById: String = "",
    var createByPhone: String = "",
    var createInfo: String = "",
    var createTime: String = "",
    var creditCode: String = "",
    var dedicatedLineOperator: Int = 0,
    var deptCode: String = "",
    var deptLevleName: String = "",
    var deptName: String = "",
    var deptParentName: String = "",
    var detailedAddress: String = "",
    var expirationTime: String = "",
    var familyNumbers: Int = 0,
    var keyPerson: String = "",
    var keyPersonPhone: String = "",
    var maintainer: String = "",
    var maintainerPhone: String = "",
    var marketingPersonnel: String = "",
    var marketingPersonnelPhone: String = "",
    var monthlyConsumption: String = "",
    var `operator`: Int = 0,
    var principal: String = "",
    var principalPhone: String = "",
    var remake: String = "",
    var specialArticleNumber: Int = 0,
    var specialLineExpirationTime: String = "",
    var specialRates: String = "",
    var updateBy: String = "",
    var updateInfo: String = "",
    var updateTime: String = "",
    var xwMarketId: String = "",
    var xwUserId: String ="",
    var xwUserName: String = "",
    var xwUserNumber: String = "",
    var scName: String = "",
    var scClass: Int = 0,
    var scNumber: String = "",
    var marketingManagerId: String = "",
    var maintainerId: String = ""
) : Serializable
