package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

/**
 * Description : 员工信息
 * <p>
 * PackageName : iot.chinamobile.iotchannel.saleManagerModule.model
 */
data class EmployeeInfo(
    //员工id
    var employeeId: String = "",
    //员工姓名
    var employeeName: String = "",
    //员工号
    var employeeNo: String = "",
    //员工电话
    var employeeTel: String = "",
    //员工部门编码
    var employeeDeptCode: String = "",
    //员工部门名称
    var employeeDeptName: String = "",
    //实际销售员工ID
    var actEmployeeId: String = "",
    //实际销售员工名称
    var actEmployeeName: String = "",
    //实际销售员工工号
    var actEmployeeNo: String = "",
    //实际销售员工部门编码
    var actEmployeeDeptCode: String = "",
    //实际销售员工部门名称
    var actEmployeeDeptName: String = "",
) : Serializable
