/*
 * Holds one after-sale return record, with its status, type, handling, order and consignee
 * details, return count and region, and implements Serializable so the whole record can go through
 * Java serialization.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable

/**
 * All sixteen fields are non-null with no defaults, so every one must be given. Only returnsType
 * is val. The data-class equals, hashCode and copy use every field.
 */
data class ReturnBean(
    var orderReturnsStatus: String,          // 售后状态
    val returnsType: String,                 // 售后类型
    var handleWay: String,                   // 处理方式
    var afterSaleNo: String,                 // 售后单号
    var orderId: String,                     // 订单ID
    var subOrderId: String,                  // 订单号
    var returnsNo: String,                   // 申请编号
    var consigneeRealname: String,           // 收货人
    var consigneeTelphone: String,           // 收货人联系方式
    var consigneeAddress: String,            // 收货地址
    var returnSubmitTime: String,            // 申请时间
    var itemReturnCount: Int,                // 退货数量
    var provinceInfo: String,
    var customerPrivince: String,   // 省
    var customerCity: String,       // 市
    var customerArea: String        // 区县
) : Serializable
