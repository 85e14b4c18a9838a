/*
 * Serializable paged result of sub-orders; only the data list is reassignable, and the paging
 * fields are fixed.
 */
package iot.chinamobile.iotchannel.saleManagerModule.model

import java.io.Serializable

data class Data(
    val count: Int,
    var data: ArrayList<AppSubOrderInfo>,
    val pageIndex: Int,
    val pageSize: Int,
    val start: Int,
    val totalPage: Int
):Serializable {
}
