/*
 * Holds one bill round as a Serializable record, with months and money held as strings and seq and
 * order counts as Int, so instances can be put into Intent extras or Bundles.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

data class BillDetailListBean(
		/* 账单月份 */
		var billMonth: String,

		/* 账单所属月的下一个月 */
		var billOwnerMonth: String,

		/* 拆账轮次 */
		var seq: Int,

		/* 计提契约酬金 */
		var sendMoney: String,

		/* 结算契约酬金 */
		var factSendMoney: String,

		/* 订单量 */
		var totalNum: Int,

		/* 乡系数积分 */
		var totalMoney: String,

		/* 实际系数积分 */
		var factTotalMoney: String) : Serializable
