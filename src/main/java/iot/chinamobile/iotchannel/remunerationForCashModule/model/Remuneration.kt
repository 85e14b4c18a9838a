/*
 * Holds one commission record with its amounts kept as strings, and derives two display texts from
 * it. The first maps the channel category code to a label and the second is the amount with its
 * sign characters removed. Both are getters, so they are recomputed on every read, and each falls
 * back to an empty string.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.model

import java.io.Serializable

/**
 * Serializable, so RemunerationResponse, which is also Serializable, can serialize its list of
 * these records.
 */
data class Remuneration(

        //当前期数
        var currentPeriod: Int,
        //操作类型
        var operateType: Int,
        //订单渠道类别
        var orderChannelCat: String,
        //子订单编号
        var subOrderId: String,
        //记账期总期数
        var totalPeriod: Int,
        //可提现酬金金额/解冻金额
        var updateAvailableMoney: String,
        //更新后的可提现酬金总额
        var availableBalance: String,
        //可提现金额创建时间
        var availMonCreateTime: String,
        //交易序列号
        var transactionSerialNumber: String,
        //提现状态
        var withdrawalStatus: Int,
        //来源类型
        var fromType: String

):Serializable {


    //渠道显示
    val orderChanelStr: String get() {
        // Stays empty for any code not listed, so "99" yields "".
        var orderChanelStr = ""
        try {
            when (orderChannelCat) {
                "10" -> orderChanelStr = "厅店订单"
                "20" -> orderChanelStr = "随销订单"
                "30" -> orderChanelStr = "中小微订单"
                "40" -> orderChanelStr = "线上商城订单"
                "41" -> orderChanelStr = "码店订单"
                "42" -> orderChanelStr = "分销店订单"
                "45" -> orderChanelStr = "移动代售"
                "60" -> orderChanelStr = "渠道门户订单"
                "70" -> orderChanelStr = "在线外呼订单"
                "80" -> orderChanelStr = "京东订单"
            }
        } catch (ex: Exception) {

        }
        return orderChanelStr
    }
    //更新酬金,除去+-号
    val updateAvailableMoneyTxt: String get() {
        var updateAvailableMoneyStr = ""
        try {
            // Strips every plus and minus sign, so "-12.50" becomes "12.50" and the direction is
            // lost from this text.
            updateAvailableMoneyStr=updateAvailableMoney.replace("+","").replace("-","")
        }catch (ex:Exception){

        }
        return updateAvailableMoneyStr
    }




}
