/*
 * Binds one reward-ledger row per Remuneration record and opens that record's detail page on tap.
 * operateType picks the row layout: order rewards (1) and deductions (2) show a channel label and
 * sub-order number, while types 3 and 4 are balance withdrawals that show a status label instead.
 * Every row then gets a minute-precision timestamp, a signed change amount and the resulting
 * balance, with the amounts passed through MoneyFormatter.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.RewardOutDetailActivity
import iot.chinamobile.iotchannel.remunerationForCashModule.model.Remuneration
import reward.MoneyFormatter
import typesupport.ViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 提币记录 adapter
 */
class RemunerationAdapter(
    context: Context,
    dataList: ArrayList<Remuneration>,
    mLayoutId: Int
) :
    BaseRecyclerAdapter<Remuneration>(context, dataList, mLayoutId) {

    override fun bindItem(holder: ViewHolder, data: Remuneration, position: Int) {
        // tv_cash_type carries the withdrawal status and tv_order_num the sub-order id; each
        // branch shows one and hides the other, and operateType values outside 1 to 4 match no
        // branch, so neither view is touched.
        var tvType:TextView = holder.getView(R.id.tv_cash_type)
        var tvOrderNum:TextView = holder.getView(R.id.tv_order_num)
        when(data.operateType){
            //1 渠道订单
            1,->{
                tvType.visibility =View.GONE
                tvOrderNum.visibility =View.VISIBLE
                // Single-period orders get just the channel label; otherwise a period prefix is
                // added, e.g. currentPeriod 2 and totalPeriod 6 put "[2/6期]" before the channel
                // text.
                if (data.currentPeriod <= 1 && data.totalPeriod <= 1) {
                    holder.setText(R.id.tv_reward_type, data.orderChanelStr + "：")
                } else {
                    holder.setText(
                        R.id.tv_reward_type,
                        "[" + data.currentPeriod + "/" + data.totalPeriod + "期]" + data.orderChanelStr + "：")
                  }
                tvOrderNum.text=data.subOrderId
                holder.getView<TextView>(R.id.tv_reward_count)
                    .setTextColor(Color.parseColor("#FF333333"))
            }
            2->{
                tvType.visibility =View.GONE
                tvOrderNum.visibility =View.VISIBLE
                // Deductions reuse the order layout with a [核减] prefix and never show a period
                // count.
                holder.setText(R.id.tv_reward_type, "[核减]" + data.orderChanelStr + "：")
                tvOrderNum.text=data.subOrderId
                holder.getView<TextView>(R.id.tv_reward_count)
                    .setTextColor(Color.parseColor("#FF333333"))
            }

            3,4->{
                holder.setText(R.id.tv_reward_type, "余额提现")
                tvType.visibility =View.VISIBLE
                tvOrderNum.visibility =View.GONE
                // Status 1 hides the label; statuses 2, 3 and 4 show failed, in-progress and
                // failed-with-refund text; any other status sets no text.
                when(data.withdrawalStatus){
                    1->{
                          tvType.visibility =View.GONE
                    }
                    2->{
                        tvType.text ="交易失败"
                    }
                    3->{
                        tvType.text ="交易中"
                    }
                    4->{
                        tvType.text ="交易失败-退还"
                    }
                }
                holder.getView<TextView>(R.id.tv_reward_count)
                    .setTextColor(Color.parseColor("#FF333333"))
            }
        }

        // date stays empty when availMonCreateTime is missing or not in yyyy-MM-dd HH:mm:ss form,
        // because both parse failures and the !! on a null result throw into the empty catch; on
        // success only the seconds are dropped.
        var date = ""
        try {
            var oldFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            var newFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
            date= newFormat.format(oldFormat.parse(data.availMonCreateTime)!!)
        } catch (e: Exception) {
        }

        holder.setText(R.id.tv_reward_date, date)
        val rewardMoney = data.updateAvailableMoney //数字

        // The sign comes from the raw string: an amount containing a minus is shown as formatted,
        // and any other amount gets a leading +, so "12.50" is shown as + followed by
        // MoneyFormatter's output.
        if (data.updateAvailableMoney.contains("-")) {
            holder.setText(R.id.tv_reward_count,MoneyFormatter.format(rewardMoney))
        } else {
            holder.setText(R.id.tv_reward_count, "+" + MoneyFormatter.format(rewardMoney))
        }
        holder.setText(R.id.tv_balance, "余额：" + MoneyFormatter.format(data.availableBalance))
        // The whole tapped record is passed to RewardOutDetailActivity as an extra under the
        // intent_data key.
        holder.setOnItemClickListener {
            val intent = Intent(context, RewardOutDetailActivity::class.java)
            intent.putExtra("intent_data", data)
            context.startActivity(intent)
        }
    }
}
