/*
 * Carries the full detail of one return order: its status, customer contact and address, order and
 * return numbers, times kept as strings, reasons and notes, returned single and bundle items, and
 * the refund amount. It is Serializable, so it can be passed whole, but only if the list element
 * types also serialize.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable
import java.math.BigDecimal

/**
 * Every property is a non-null var, so the generated equals and hashCode change whenever a field
 * is set, and the object should not be mutated while used as a hash key. returnsAmount compares
 * with BigDecimal.equals, so 1.0 and 1.00 are unequal.
 */
data class ReturnDetail(
        /**
         * 退货单状态
         */
        var orderReturnsStatus: String,
        /**
         * 完成时间/取消时间
         */
        var closeTime: String,
        /**
         * 退货商品数量
         */
        var itemReturnCount: Int,
        /**
         * 取消原因
         */
        var cancelReason: String,
        /**
         * 客户姓名
         */
        var consigneeRealname: String,
        /**
         * 客户手机号
         */
        var consigneeTelphone: String,
        /**
         * 客户的详细地址
         */
        var consigneeAddress: String,
        /**
         * 客户地址省份
         */
        var customerPrivince: String,
        /**
         * 客户地址城市
         */
        var customerCity: String,
        /**
         * 客户地址区县
         */
        var customerArea: String,
        /**
         * 处理方式
         */
        var handleWay: String,
        /**
         * 订单号
         */
        var orderId:String,
        /**
         * 子订单号
         */
        var subOrderId:String,
        /**
         * 退货单号
         */
        var returnsNo:String,
        /**
         * 提交时间
         */
        var returnSubmitTime:String,
        /**
         * 退货原因
         */
        var returnReason:String,
        /**
         * 操作时间
         */
        var handleTime:String,
        /**
         * 单品
         */
        var orderReturnsItems:ArrayList<GoodBean>,
        /**
         * 捆绑
         */
        var orderReturnsBundleItems:ArrayList<OrderReturnsBundleItems>,
        /**
         * 退货说明
         */
        var returnsDesc:String,
        /**
         * 处理说明
         */
        var handleNote: String,
        /**
         * 退货金额
         */
        var returnsAmount:BigDecimal
):Serializable
