/*
 * Pairs a list of ApprovalData records with a separately held totalCount.
 */
package iot.chinamobile.iotchannel.homeModule.bean

import java.io.Serializable

data class ApprovalListBean(
    val list: List<ApprovalData>,
    val totalCount: Int
):Serializable
