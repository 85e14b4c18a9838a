package iot.chinamobile.iotchannel.stockPreOutModule.model

/**
 * 员工回参
 */
data class EmployResponse(
    val csmDept: OrganBean,// 客户经理数据
    val employees: ArrayList<EmployeeBean>
):java.io.Serializable
