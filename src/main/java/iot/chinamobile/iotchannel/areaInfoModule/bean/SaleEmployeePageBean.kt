/*
 * Wraps one page of sales employee records with a total count and paging positions.
 */
package iot.chinamobile.iotchannel.areaInfoModule.bean

import java.io.Serializable

data class SaleEmployeePageBean(
    val count: Int,
    val data: List<SaleEmployeeBean>,
    val pageIndex: Int,
    val pageSize: Int,
    val start: Int,
    val totalPage: Int
) : Serializable
