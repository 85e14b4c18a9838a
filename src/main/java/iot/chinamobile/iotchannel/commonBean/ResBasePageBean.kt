/*
 * Serializable page of results: data holds this page's items, while count, pageIndex, pageSize,
 * start and totalPage give its position.
 */
package iot.chinamobile.iotchannel.commonBean

import java.io.Serializable

data class ResBasePageBean<T>(
    val count: Int,
    val data: ArrayList<T>,
    val orderby: Any,
    val pageIndex: Int,
    val pageSize: Int,
    val sort: Any,
    val start: Int,
    val totalPage: Int
): Serializable
