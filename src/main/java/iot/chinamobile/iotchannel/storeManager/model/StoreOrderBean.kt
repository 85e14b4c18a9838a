/*
 * Carries one page of store orders with its paging counters; only the order list is mutable, so it
 * can be replaced after loading.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

data class StoreOrderBean(
    val count: Int,
    var data: List<StoreData>,
    val orderby: Any,
    val pageIndex: Int,
    val pageSize: Int,
    val sort: Any,
    val start: Int,
    val totalPage: Int
):Serializable
