package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

/**
 *月劳务详情列表
 */
data class RewardMonthDetailBean(
    val billOwnerMonth: String,//结算月
    val periodTotalRemunation : String ,//算总劳务
    val factPeriodTotalRemunation: String,//总增加/减少劳务
    var orderItems: ArrayList<MonthOrderBean> //月下面的所有订单
): Serializable
