package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

/**
 * 预计佣金，月统计数据
 */
data class MonthListBean(
        val month: String, // 月份 例如：2019年7月
        var billOwnerMonth: String, // 月份 例如：2019年7月
        var orderNum: Int, // 订单数
        var monthTotalRemunation: String // 以月为单位的总计金额
):Serializable
