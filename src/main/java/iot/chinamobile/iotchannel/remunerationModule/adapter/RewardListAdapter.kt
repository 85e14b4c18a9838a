/*
 * Binds one order row per RewardListBean, showing its reward amount, an order line labelled by
 * channel, and the formatted pay time. A tap passes the bean to RewardListItemListener, and a long
 * press on the order number copies subOrderId. isFromOrder removes the period prefix from the
 * order line.
 */
package iot.chinamobile.iotchannel.remunerationModule.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListBean
import iot.chinamobile.iotchannel.utils.copyToClipboard
import reward.MoneyFormatter
import typesupport.ViewHolder

class RewardListAdapter(
    mContext: Context,
    data: ArrayList<RewardListBean>,
    layoutId: Int,
    var listener: RewardListItemListener,
    private val isFromOrder: Boolean
) :
    BaseRecyclerAdapter<RewardListBean>(mContext, data, layoutId) {
    override fun bindItem(holder: ViewHolder, data: RewardListBean, position: Int) {
        // A status of "03" hides the amount. For any other status the actual total
        // factOrderTotalRemunation is used first, then orderTotalRemunation, and "0.00" when both
        // are empty. The text is still written in the hidden case so a reused row does not carry
        // an old amount.
        if ("03" != data.orderSettlementStatus) {
            (holder.getView(R.id.tv_reward_count) as TextView).visibility = View.VISIBLE
            if (!StringUtil.isEmpty(data.factOrderTotalRemunation)) {
                holder.setText2(
                    R.id.tv_reward_count,
                    MoneyFormatter.formatMoney(data.factOrderTotalRemunation)
                )
            } else if (!StringUtil.isEmpty(data.orderTotalRemunation)) {
                holder.setText2(R.id.tv_reward_count, MoneyFormatter.formatMoney(data.orderTotalRemunation))
            } else {
                holder.setText2(R.id.tv_reward_count, "0.00")
            }
        } else {
            (holder.getView(R.id.tv_reward_count) as TextView).visibility = View.GONE
            holder.setText2(R.id.tv_reward_count, "0.00")
        }
        // The prefix is empty when seq and totalNum are both 0, or when isFromOrder is set.
        // Otherwise seq 3 with totalNum 6 gives "[3/6]".
        val orderIdPrefix = if (data.seq == 0 && data.totalNum == 0) {
            ""
        } else if (isFromOrder) {
            ""
        } else {
            "[" + data.seq.toString() + "/" + data.totalNum.toString() + "]"
        }
        // Only the channels "10", "20", "40" and "45" write the order line. Any other channel
        // leaves whatever text the view already held.
        when (data.orderChannel) {
            "10" -> holder.setText2(
                R.id.tv_reward_oder_id,
                orderIdPrefix + "门店订单：" + data.subOrderId
            )

            "20" -> holder.setText2(
                R.id.tv_reward_oder_id,
                orderIdPrefix + "随销订单：" + data.subOrderId
            )

            "40" -> holder.setText2(
                R.id.tv_reward_oder_id,
                orderIdPrefix + "码店订单：" + data.subOrderId
            )

            "45" -> holder.setText2(
                R.id.tv_reward_oder_id,
                orderIdPrefix + "移动代售：" + data.subOrderId
            )
        }

        holder.setText2(R.id.tv_reward_date, MoneyFormatter.formatDate(data.payTime))
        holder.setOnItemClickListener {
            listener.onItemClick(data)
        }
        /*增加长按订单号复制*/
        val tvReward = holder.getView(R.id.tv_reward_oder_id) as TextView
        // Returning true marks the long press as consumed, so it does not also count as a click.
        tvReward.setOnLongClickListener {
            data.subOrderId.copyToClipboard()
            true
        }
    }

    interface RewardListItemListener {
        fun onItemClick(bean: RewardListBean)
    }

}
