/*
 * Holds one immutable page of results of element type T with its paging figures; serializing it
 * also needs the items and the orderby and sort values to be serializable.
 */
package iot.chinamobile.iotchannel.areaInfoModule.bean

import java.io.Serializable
import java.util.ArrayList

data class ResBasePageBean<T>(

    val count: Int,
    val data: ArrayList<T>,
    val orderby: Any,
    val pageIndex: Int,
    val pageSize: Int,
    val sort: Any,
    val start: Int,
    val totalPage: Int

) : Serializable
