/*
 * Mutable, serializable model of one visit record, used by getInfoById and the month listing.
 * Every field has a default value, so an instance can be created empty and filled in.
 */
package iot.chinamobile.iotchannel.visitSign.bean

import java.io.Serializable

/**
 * Each instance gets its own empty picture list.
 */
data class VisitAddBean(
    var deptCode: String = "",
    var deptName: String = "",
    var employeeCode: String = "",
    var employeeId: String = "",
    var employeeName: String = "",
    var employeePhone: String = "",
    var updateTime: String = "",
    var visitAddress: String = "",
    var visitContent: String = "",
    var visitCustomer: String = "",
    var visitId: String = "",
    var visitTime: String = "",
    var workBenchVisitPictures: MutableList<WorkBenchVisitPicture> = mutableListOf()
) : Serializable
