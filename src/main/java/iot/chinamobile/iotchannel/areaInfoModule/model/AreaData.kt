/*
 * Holds one area or community record as an immutable value: building, family, broadband and port
 * counts, province, city and department codes with names, manager contacts, and create and update
 * audit fields. It implements java.io.Serializable so whole instances can be written with Java
 * serialization.
 */
package iot.chinamobile.iotchannel.areaInfoModule.model

import java.io.Serializable

/**
 * Only address has a default (null), so every other property must be passed to the constructor.
 * The data class derives equals, hashCode, copy and toString from all these properties. isDelete
 * is typed Any, so it accepts any non-null value, but serializing fails with
 * NotSerializableException if that value is not itself serializable.
 */
data class AreaData(
    val address: String? = null,
    val broadbandCount: Int,
    val buildingCount: Int,
    val cityDeptCode: String,
    val cityDeptName: String,
    val communityCode: String,
    val communityId: String,
    val communityName: String,
    val coverCount: Int,
    val createCode: String,
    val createId: String,
    val createName: String,
    val createPhone: String,
    val createTime: String,
    val deptCode: String,
    val deptName: String,
    val familyCount: Int,
    val isCover: Int,
    val isCoverName: String,
    val isDelete: Any,
    val mainManagerCode: String,
    val mainManagerId: String,
    val mainManagerName: String,
    val mainManagerPhone: String,
    val portCount: Int,
    val portUnusedCount: Int,
    val portUsedCount: Int,
    val portUsedRatio: Double,
    val provinceDeptCode: String,
    val provinceDeptName: String,
    val regionCode: String,
    val regionName: String,
    val remarks: String,
    val saleManagerCode: String,
    val saleManagerId: String,
    val saleManagerName: String,
    val saleManagerPhone: String,
    val statDeptCode: String,
    val statDeptName: String,
    val suppDeptCode: String,
    val suppDeptName: String,
    val unBroadbandCount: Int,
    val updateCode: String,
    val updateId: String,
    val updateName: String,
    val updatePhone: String,
    val updateTime: String,
    val provinceName: String,
    val cityName: String
) : Serializable
