/*
 * Serializable data holder for one order line's goods in a return or exchange: ids, price and
 * quantity, whether exchange or refund is allowed, the old serial numbers, and the new serial
 * numbers kept as one comma-separated string, which listNewSn splits into a list.
 */
package iot.chinamobile.iotchannel.returnsModule.model

import java.io.Serializable

/**
 * @Describe 商品参数
 */
data class GoodBean constructor(
        var skuId: String,//商品id
        var orderItemId: String,//订单行id
        var provinceInfo: String,//省份id
        var orderId: String,//大订单
        var subOrderId: String,//子订单
        var skuName: String,//商品名称
        var skuPrice: Double,//单价
        var number: Int,//购买数量
        var subtotal: String,//小计
        var skuModeDesc: String,//套餐描述
        var skuModePrarms: String,//套餐详细参数
        var managerStyle: String,//商品管理模式
        var canExchange: Boolean,//能否进行换货
        var canRefund: Boolean,//能否进行退货
        var proportion: Int,
        var suitNumber: Int,
        var orderExchangeSerial: ArrayList<SerialNo>,//该商品旧串号
        var newSerialNoList: ArrayList<String> = ArrayList(),
        var kuCunNum: String,
        var returnItemNo: String,//退货行号
        var newSerialNo: String //新串号，逗号分隔

) : Serializable {
    /**
     * Built anew on each read, so edits to the returned list never change newSerialNo.
     */
    val listNewSn: ArrayList<String>
        get() {
            val arrayList = ArrayList<String>()
            if (newSerialNo != null) {
                // Empty segments are kept: "A,,B" gives ["A", "", "B"].
                for (s in newSerialNo.split(",")) {
                    arrayList.add(s)
                }
            }
            return arrayList
        }
}
