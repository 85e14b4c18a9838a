/*
 * Holds one page of AreaData records with its paging counters, and implements Serializable so a
 * whole page serializes as one object.
 */
package iot.chinamobile.iotchannel.areaInfoModule.model

import java.io.Serializable
import java.util.ArrayList

data class AreaListBody (
    val count: Int,
    val data: ArrayList<AreaData>,
    val orderby: Any,
    val pageIndex: Int,
    val pageSize: Int,
    val sort: Any,
    val start: Int,
    val totalPage: Int
):Serializable
