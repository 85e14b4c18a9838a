/*
 * Holds one approval record's identifiers, creator details, module routing and status integers as
 * read-only properties, and is Serializable so a whole record can be passed around at once.
 */
package iot.chinamobile.iotchannel.homeModule.bean

import java.io.Serializable

/**
 * businessContent, businessMap and setting are typed Any, so callers must cast them before use;
 * equality and copy() cover all nineteen properties.
 */
data class ApprovalData(
    val actInstanceId: String,
    val actProcdefId: String,
    val approvalInfoId: Int,
    val approvalInfoName: String,
    val businessCode: String,
    val businessContent: Any,
    val businessMap: Any,
    val createDeptCode: String,
    val createDeptName: String,
    val createTime: String,
    val createUser: String,
    val createUserName: String,
    val id: Int,
    val initialStatus: Int,
    val isOpinionNeed: Int,
    val moduleUrl: String,
    val owningModule: String,
    val setting: Any,
    val userApprovalStatus: Int
):Serializable
