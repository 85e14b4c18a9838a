package iot.chinamobile.iotchannel.stockPreOutModule.model

/**
 * 员工数据
 */
data class EmployeeBean(
    val id: String,
    val userId: String,
    val employeeName: String,
    val employeeNo: String?,
    var mangerStyle:Int,
    var storedId: String,
    var selected: Int = 0,
    var realName: String,
    var deptCode: String,
    var deptName: String,
    var phone: String
):java.io.Serializable
