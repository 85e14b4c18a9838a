/*
 * Holds one customer record as plain mutable properties: community and house details, a department
 * chain from province to city, creator, updater, main and sale contacts, and charge and bill
 * figures. It has no logic of its own and is implemented as Java `Serializable`.
 */
package iot.chinamobile.iotchannel.areaInfoModule.bean

import java.io.Serializable

/**
 * Every parameter has a default, so an empty instance can be built without arguments. Data-class
 * `equals`, `hashCode` and `copy` cover all these `var` properties, so changing one after storing
 * the object in a hash-based collection changes its hash.
 */
data class CustomerUserBean (
    var broadEndTime: String = "",
    var businessName: String = "",
    var charges: String = "",
    var cityDeptCode: String = "",
    var cityDeptName: String = "",
    var communityCode: String = "",
    var communityId: String = "",
    var communityName: String = "",
    var createCode: String = "",
    var createId: String = "",
    var createName: String = "",
    var createPhone: String = "",
    var createTime: String = "",
    var customName: String = "",
    var deptCode: String = "",
    var deptName: String = "",
    var houseNumber: String = "",
    var id: String = "",
    var isDelete: Int = 0,
    var mainCode: String = "",
    var mainId: String = "",
    var mainName: String = "",
    var mainPhone: String = "",
    var operators: Int = 0,
    var operatorsName: String = "",
    var phone: String = "",
    var provinceDeptCode: String = "",
    var provinceDeptName: String = "",
    var remarks: String = "",
    var saleCode: String = "",
    var saleId: String = "",
    var saleName: String = "",
    var salePhone: String = "",
    var statDeptCode: String = "",
    var statDeptName: String = "",
    var suppDeptCode: String = "",
    var suppDeptName: String = "",
    var telephoneBill: Double = 0.0,
    var updateCode: String = "",
    var updateId: String = "",
    var updateName: String = "",
    var updatePhone: String = "",
    var updateTime: String = ""
): Serializable
