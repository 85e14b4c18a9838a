package iot.chinamobile.iotchannel.stockPreOutModule.model

import java.io.Serializable

/**
 * @describe 预出库单
 */

data class PreoutItemBean(
    val allsum: Int,
    val deptId: Any,
    val devsno: Any,
    val flag: String,
    val groupname: Any,
    val groupname1: Any,
    val initiator: String,
    val inittime: String,
    val isApp: String,
    val orderid: String,
    val receiver: String,
    val receiverid: String,//领用人id
    val receivetime: String,//接收时间
    val requestdeptid: String,//领用部门
    val status: String,
    val storeNameNew: Any,
    val storeid: String,//领用库房编码
    val storeid1: Any,
    var storename: String,//领用库房名称
    val storename1: Any,
    val terminalorder: String,
    val mangerStyle: String
) : Serializable{}
