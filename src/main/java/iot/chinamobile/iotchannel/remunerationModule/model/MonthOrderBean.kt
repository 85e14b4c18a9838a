package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

/**
 * 预计佣金，月度内各订单数据
 */
data class MonthOrderBean(var skuName:String, // 商品名称
                          var inclTaxProfit: String, // 含税金额
                          var exclTaxProfit: String, // 不含税金额
                          var managerStyle: String, // 管理方式 1、内管 2、外管
                          var settlementBudgetBill: SettlementBill, // 卖家账单详情
                          var settlementBillCutList: ArrayList<MonthBillCutList>, // 扣款详情
                          var returnNum: Int, // 退货单数
                          var remainNum: Int // 剩余单数
):Serializable
