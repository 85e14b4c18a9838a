package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

/**
 * 佣金，管理费，保证金订单列表
 */
data class OrderInfoPage(val pageSize: Int,
                         var count: Int,
                         var totalPage: Int,
                         val pageIndex: Int,
                         var data: ArrayList<RewardListBean>):Serializable
