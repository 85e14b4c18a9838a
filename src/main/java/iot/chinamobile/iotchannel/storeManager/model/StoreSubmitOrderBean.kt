/*
 * Builds an order submission whose fields all default to empty values and are mutable, so it can
 * be created bare and filled in later.
 */
package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

data class StoreSubmitOrderBean(
    var customerNote: String = "",
    var deptCode: String = "",
    var deptName: String = "",
    var hallShopId: String = "",
    var orderSubInfos: ArrayList<OrderSubInfo> = ArrayList(),
    var subOrderCount: Int = 0,
    var orderType: String=""
):Serializable
