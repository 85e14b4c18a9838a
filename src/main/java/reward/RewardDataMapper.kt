/*
 * Flattens settlement beans into new RewardDataBean row lists, tagging rows 1, 2 or 3 in the first
 * constructor argument. For each source bean, rows are appended in a fixed order: settlement rows
 * first, then at most one return row when returnNum is positive, then one row per qualifying cut
 * entry. Inputs are only read, and an empty input gives an empty list. Amounts are MoneyFormatter
 * output with 元 appended, or a placeholder when no amount is present.
 */
package reward

import com.nanchen.compresshelper.StringUtil as StringUtils
import iot.chinamobile.iotchannel.remunerationModule.model.DetailLitBean
import iot.chinamobile.iotchannel.remunerationModule.model.MonthOrderBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardDataBean

/** 把各种 Bean 列表展开成返佣列表的纯函数集合。 */
internal object RewardDataMapper {

    /** 月度（账期汇总）订单 → 返佣列表。 */
    fun buildMonthRewardList(
        oldData: ArrayList<MonthOrderBean>,
        billOwnerMonth: String
    ): ArrayList<RewardDataBean> {
        val datas = ArrayList<RewardDataBean>()
        for (bean in oldData) {
            val settlementBudgetBill = bean.settlementBudgetBill
            // Settlement rows need a positive remainNum and a non-empty detail list. Each detail
            // gives one row, but only if its billOwnerMonth equals the requested month.
            if (bean.remainNum > 0 && settlementBudgetBill != null
                && !settlementBudgetBill.settlementBillDetailList.isNullOrEmpty()
            ) {
                for (settleBean in settlementBudgetBill.settlementBillDetailList) {
                    if (billOwnerMonth != settleBean.billOwnerMonth) continue
                    // The actual sent amount wins over the planned one: if factSendMoney is empty
                    // and sendMoney is set, sendMoney is formatted. If both are empty, the row
                    // shows "0.00元".
                    val money =
                        if (!StringUtils.isEmpty(settleBean.factSendMoney)) MoneyFormatter.format(settleBean.factSendMoney) + "元"
                        else if (!StringUtils.isEmpty(settleBean.sendMoney)) MoneyFormatter.format(settleBean.sendMoney) + "元"
                        else "0.00元"
                    datas.add(
                        RewardDataBean(
                            1, bean.skuName, bean.remainNum, settleBean.seq,
                            settleBean.totalNum.toString() + "", money, settlementBudgetBill.auditAdvice
                        )
                    )
                }
            }
            if (bean.returnNum > 0) {
                datas.add(RewardDataBean(2, bean.skuName, bean.returnNum, 0, "", "", ""))
            }
            if (!bean.settlementBillCutList.isNullOrEmpty()) {
                for (billCutBean in bean.settlementBillCutList) {
                    // Cut rows need both the cut flag and a billCutMonth equal to the requested
                    // month; a missing amount shows as a dash rather than zero.
                    if (!billCutBean.cut || billOwnerMonth != billCutBean.billCutMonth) continue
                    val money =
                        if (!StringUtils.isEmpty(billCutBean.factCutMoney)) MoneyFormatter.format(billCutBean.factCutMoney) + "元"
                        else if (!StringUtils.isEmpty(billCutBean.cutMoney)) MoneyFormatter.format(billCutBean.cutMoney) + "元"
                        else "—"
                    datas.add(
                        RewardDataBean(
                            3, bean.skuName, billCutBean.returnCount, 1, "1", money,
                            billCutBean.remark
                        )
                    )
                }
            }
        }
        return datas
    }

    /** 订单明细 → 返佣列表（clearType 3/4 的“待定”口径）。 */
    fun buildDetailRewardList(
        oldData: ArrayList<DetailLitBean>,
        isRefuse: Boolean
    ): ArrayList<RewardDataBean> {
        val datas = ArrayList<RewardDataBean>()
        for (bean in oldData) {
            // A settlement row needs a positive remainNum and a non-null bill. Unlike the monthly
            // list, an empty detail list still yields a row, with "—" as its count.
            if (bean.remainNum > 0 && bean.settlementBudgetBill != null) {
                val settlementBudgetBill = bean.settlementBudgetBill
                var money = "0元"
                // Refused orders keep the "0元" default and skip every amount lookup.
                if (!isRefuse) {
                    if (settlementBudgetBill != null) {
                        // Unless managerStyle is "3", a missing profit figure for the bill's
                        // clearType makes the amount "待定". For example, clearType "4" with an
                        // empty exclTaxProfit gives "待定" even when details carry totals, while
                        // clearType "3" checks inclTaxProfit instead.
                        if (bean.managerStyle != "3"
                            && (settlementBudgetBill.clearType == "3" && StringUtils.isEmpty(bean.inclTaxProfit) || settlementBudgetBill.clearType == "4" && StringUtils.isEmpty(bean.exclTaxProfit))
                        ) {
                            money = "待定"
                        } else if (!settlementBudgetBill.settlementBillDetailList.isNullOrEmpty()) {
                            // Only the first detail entry is read. If both its factTotalMoney and
                            // totalMoney are empty, money stays "0元".
                            val second = bean.settlementBudgetBill.settlementBillDetailList[0]
                            if (!StringUtils.isEmpty(second.factTotalMoney)) money = MoneyFormatter.format(second.factTotalMoney) + "元"
                            else if (!StringUtils.isEmpty(second.totalMoney)) money = MoneyFormatter.format(second.totalMoney) + "元"
                        } else {
                            money = "—"
                        }
                    } else {
                        money = "—"
                    }
                }
                if (!settlementBudgetBill.settlementBillDetailList.isNullOrEmpty()) {
                    // The count likewise comes from the first detail's totalNum, whatever the list
                    // length.
                    val second = bean.settlementBudgetBill.settlementBillDetailList[0]
                    datas.add(
                        RewardDataBean(1, bean.skuName, bean.remainNum, 0, "" + second.totalNum, money, settlementBudgetBill.auditAdvice)
                    )
                } else {
                    datas.add(RewardDataBean(1, bean.skuName, bean.remainNum, 0, "—", money, settlementBudgetBill.auditAdvice))
                }
            }
            if (bean.returnNum > 0) {
                datas.add(RewardDataBean(2, bean.skuName, bean.returnNum, 0, "", "", ""))
            }
            if (!bean.settlementBillCutList.isNullOrEmpty()) {
                for (billCutBean in bean.settlementBillCutList) {
                    // Unlike the monthly list, cut rows here are not filtered by month, and their
                    // fourth argument is 0 instead of 1.
                    if (billCutBean.cut) {
                        val money =
                            if (!StringUtils.isEmpty(billCutBean.factCutMoney)) MoneyFormatter.format(billCutBean.factCutMoney) + "元"
                            else if (!StringUtils.isEmpty(billCutBean.cutMoney)) MoneyFormatter.format(billCutBean.cutMoney) + "元"
                            else "—"
                        datas.add(
                            RewardDataBean(3, bean.skuName, billCutBean.returnCount, 0, "1", money, billCutBean.remark)
                        )
                    }
                }
            }
        }
        return datas
    }
}
