/*
 * Holds one sub-order as a serializable value: the staff member, cashier and shop tied to it, its
 * item list, and its delivery and type codes. Every field is mutable with an empty or zero
 * default, so an instance can be built with no arguments and filled in later. Java serialization
 * throws if a non-null nested value is not serializable.
 */
package iot.chinamobile.iotchannel.storeManager.model

import iot.chinamobile.iotchannel.saleManagerModule.model.CustomUserInfoBean
import java.io.Serializable

/**
 * copy() is shallow, so a copied instance shares the same orderItems list and orderAuditbizInfo
 * object with the original.
 */
data class OrderSubInfo(
        //员工部门编码
        var deptCode: String = "",
        //员工对应部门名称
        var deptName: String = "",
        //员工部门编码
        var employeeDeptCode: String = "",
        //员工部门名称
        var employeeDeptName: String = "",
        //员工账号
        var employeeId: String = "",
        //员工名称
        var employeeName: String = "",
        //员工号码
        var employeeNo: String = "",
        //店员信息
        var orderAuditbizInfo: CustomUserInfoBean? = null,
        //商品列表
        var orderItems: ArrayList<OrderItem> = arrayListOf(),
        //收银员账号
        var payeeId: String = "",
        //收银员名称
        var payeeName: String = "",
        //收银员编码
        var payeeNo: String = "",
        //机顶盒号
        var roomStoreId: String = "",
        //机顶盒归属ID
        var shopId: String = "",
        //机顶盒归属名称
        var shopName: String = "",
        //营业员备注
        var subCustomerNote: String = "",
        //配送方式
        var subOrderDeleveryCat: String = "",
        //订单项数量
        var subrderItemCount: Int = 0,
        //子订单类型
        var subOrderType: String = "",
        //员工手机号码
        var employeeTel: String = ""
) : Serializable
