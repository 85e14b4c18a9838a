/*
 * Holds one page of area selection records with paging fields.
 */
package iot.chinamobile.iotchannel.areaInfoModule.bean

import java.io.Serializable

/**
 * orderby and sort are typed Any, so they accept a value of any type.
 */
data class SelectAreaListBean(
    val count: Int,
    val data: List<SelectAreaData>,
    val orderby: Any,
    val pageIndex: Int,
    val pageSize: Int,
    val sort: Any,
    val start: Int,
    val totalPage: Int
) : Serializable
