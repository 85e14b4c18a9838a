/*
 * Renders one reward line per RewardDataBean in a period's expanded list and picks the wording by
 * rewardType. Type 1 is a paid item with a period prefix and its amount. Type 2 is a returned item
 * that earns nothing. Type 3 is a deduction with a red tag and a negative amount. Any other
 * rewardType leaves the row's views as they already were.
 */
package iot.chinamobile.iotchannel.remunerationModule.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.model.RewardDataBean
import typesupport.ViewHolder

class RewardDetailAdapter(
    mContext: Context,
    data: ArrayList<RewardDataBean>,
    layoutId: Int
) : BaseRecyclerAdapter<RewardDataBean>(mContext, data, layoutId) {
    override fun bindItem(holder: ViewHolder, data: RewardDataBean, position: Int) {
        when (data.rewardType) {
            1 -> {
                val sbName = StringBuilder()
                // The dash is shown only when seq is 0 and totalNum is the string "0". Otherwise,
                // seq 2 and totalNum "12" give the prefix "[2/12期]" in front of the name.
                if (data.seq == 0 && data.totalNum == "0") {
                    sbName.append("——")
                } else {
                    sbName.append("[").append(data.seq).append("/").append(data.totalNum)
                        .append("期]")
                }
                sbName.append(data.sukAppName)
                holder.setText2(R.id.tv_name, sbName.toString())
                holder.setText2(R.id.tv_num, "X" + data.num)
                val tvCount: TextView = holder.getView(R.id.tv_period_count) as TextView
                // Every branch sets both the size and the colour, because the other types change
                // them and holder views are reused.
                tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                tvCount.setTextColor(Color.parseColor("#121212"))
                tvCount.text = data.totalMoney
            }
            2 -> {
                holder.setText2(R.id.tv_name, data.sukAppName)
                holder.setText2(R.id.tv_num, "X" + data.num)
                val tvCount: TextView = holder.getView(R.id.tv_period_count) as TextView
                tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                tvCount.setTextColor(Color.parseColor("#A0A0A0"))
                tvCount.text = "商品退货不结酬"
            }
            3 -> {
                val titleStyle = SpannableString("[售后酬金核减]" + data.sukAppName)
                // The span runs from 0 to 8, which covers exactly the eight characters of the
                // bracketed tag, so only the tag turns red and the product name keeps its default
                // colour.
                titleStyle.setSpan(
                    ForegroundColorSpan(Color.parseColor("#ff0000")),
                    0,
                    8,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val tvGoodName = holder.getView(R.id.tv_name) as TextView
                tvGoodName.text = titleStyle
                holder.setText2(R.id.tv_num, "X" + data.num)
                val tvCount: TextView = holder.getView(R.id.tv_period_count) as TextView
                tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                tvCount.setTextColor(Color.parseColor("#121212"))
                // The minus sign is added to the totalMoney text; no arithmetic is done on the
                // amount.
                tvCount.text = "-" + data.totalMoney
            }
        }
    }

}
