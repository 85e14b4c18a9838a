/*
 * Holds one community's record: its address and region, the province, city and other departments
 * it belongs to, its main and sales managers, counts of buildings, families, broadband users and
 * ports, and who created and last updated it. Every property has a default (empty strings, zeros),
 * so the class can be built with no arguments and filled in later. Being a data class, equality,
 * hashing and copy() cover all properties. Implementing Serializable lets it go through Java
 * serialization.
 */
package iot.chinamobile.iotchannel.areaInfoModule.model

import java.io.Serializable

/**
 * The counts and portUsedRatio are stored independently, and nothing here derives one from
 * another. For example, setting portUsedCount to 4 with portCount 10 leaves portUsedRatio and
 * portUnusedCount unchanged, so a caller editing one must set the others itself.
 */
data class QueryDataInfo(
    var address: String = "", //小区地址
    var broadbandCount: Int = 0,
    var buildingCount: Int = 0,
    var cityDeptCode: String = "",
    var cityDeptName: String = "",
    var cityId: String = "",
    var cityName: String = "",
    var communityCode: String = "",
    var communityId: String = "",
    var communityName: String = "",
    var coverCount: Int = 0,
    var createCode: String = "",
    var createId: String = "",
    var createName: String = "",
    var createPhone: String = "",
    var createTime: String = "",
    var deptCode: String = "",
    var deptName: String = "",
    var familyCount: Int = 0,
    var isCover: Int = 0,
    var mainManagerCode: String = "",
    var mainManagerId: String = "",
    var mainManagerName: String = "",
    var mainManagerPhone: String = "",
    var portCount: Int = 0,
    var portUnusedCount: Int = 0,
    var portUsedCount: Int = 0,
    var portUsedRatio: Double = 0.0,
    var provinceDeptCode: String = "",
    var provinceDeptName: String = "",
    var provinceId: String = "",
    var provinceName: String = "",
    var regionId: String = "",
    var regionName: String = "",
    var remarks: String = "",
    var saleManagerCode: String = "",
    var saleManagerId: String = "",
    var saleManagerName: String = "",
    var saleManagerPhone: String = "",
    var statDeptCode: String = "",
    var statDeptName: String = "",
    var suppDeptCode: String = "",
    var suppDeptName: String = "",
    var unBroadbandCount: Int = 0,
    var updateCode: String = "",
    var updateId: String = "",
    var updateName: String = "",
    var updatePhone: String = "",
    var updateTime: String = "",
    var parentDeptCode:String = "",  // 父级组织code
) : Serializable
