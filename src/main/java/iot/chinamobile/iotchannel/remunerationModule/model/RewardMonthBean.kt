package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

/**
 * 劳务月账单
 */
data class RewardMonthBean(
    val totalRemunation: String,//总劳务收入
    val yearTotalRemunation: String,//年度总劳务收入
    var subOrderBillByMonthDetailAppInfos: ArrayList<MonthListBean> //订单按月汇总详情
): Serializable
