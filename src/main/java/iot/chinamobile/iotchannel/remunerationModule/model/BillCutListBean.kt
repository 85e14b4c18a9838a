/*
 * Holds one return deduction as a Serializable record: month, return count, whether it was cut,
 * planned and actual amounts as strings, and a remark.
 */
package iot.chinamobile.iotchannel.remunerationModule.model

import java.io.Serializable

data class BillCutListBean(
		/* 退货扣减月 */
		var billCutMonth: String,

		/* 退货数量 */
		var returnCount: Int,

		/* 是否扣减 */
		var cut: Boolean,

		/* 扣减金额 */
		var cutMoney: String,

		/* 实际扣减金额 */
		var factCutMoney: String,

		/* 扣减备注 */
		var remark: String) : Serializable
