/*
 * Holds one task record as a mutable, serializable data class, keeping times and status codes as
 * plain strings and nesting a TaskContent plus a list of Remarks.
 */
package iot.chinamobile.iotchannel.taskModule.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Java serialization of an instance succeeds only if Remarks is serializable too; no field accepts
 * null.
 */
data class TaskBean(
    var completeStatus: String,
    var completeStatusName: String,
    var completeTime: String,
    var createDeptCode: String,
    var createDeptName: String,
    var createUserId: String,
    var createUserName: String,
    var deptCode: String,
    var deptName: String,
    var employeeCode: String,
    var employeeId: String,
    var employeeName: String,
    var employeePhone: String,
    var endTime: String,
    var remarks: ArrayList<Remarks>,
    var startTime: String,
    var taskContent: TaskContent,
    var taskEmployeeId: String,
    var taskId: String,
    var taskName: String,
    var taskStatus: String,
    var taskStatusName: String
):Serializable{
}
