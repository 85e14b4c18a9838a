/*
 * Holds one sales employee record as a serializable value, pairing coded fields such as channel
 * type, job state and user flag with a readable name.
 */
package iot.chinamobile.iotchannel.areaInfoModule.bean

import java.io.Serializable

/**
 * Only selected is a var, so it can change after creation while every other field stays fixed.
 */
data class SaleEmployeeBean(
    val chanelType: Int,
    val chanelTypeName: String,
    val createTime: String,
    val deptCode: String,
    val deptId: String,
    val deptLevelName: String,
    val deptName: String,
    val employeeJob: String,
    val employeeName: String,
    val employeeNo: String,
    val employeeType: String,
    val employeeTypeName: String,
    val id: String,
    val isUser: Int,
    val isUserName: String,
    val jobState: Int,
    val jobStateName: String,
    val mobileBossCode: String,
    val mobileOtherCode: String,
    val phone: String,
    val updateTime: String,
    val userId: String,
    var selected: Int
) : Serializable
