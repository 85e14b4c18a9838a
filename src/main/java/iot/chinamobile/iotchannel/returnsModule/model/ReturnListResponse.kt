/*
 * Wraps one page of return orders with the total page count.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable

data class ReturnListResponse(
        val totalPage:Int,
        val data:ArrayList<ReturnBean>
):Serializable
