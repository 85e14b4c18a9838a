/*
 * Binds one product row per RewardDataBean on the review screen. The amount line, its size and
 * colour, and the tip caption depend on rewardType: 1 is a normal item, 2 is a returned item with
 * no reward, and 3 is an after-sale deduction. An optional remark block comes after these and is
 * shown or hidden for every row.
 */
package iot.chinamobile.iotchannel.remunerationModule.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.model.RewardDataBean
import typesupport.ViewHolder

class RewardGoodsAdapter(
    mContext: Context,
    data: ArrayList<RewardDataBean>,
    layoutId: Int
) : BaseRecyclerAdapter<RewardDataBean>(mContext, data, layoutId) {
    override fun bindItem(holder: ViewHolder, data: RewardDataBean, position: Int) {
        // Name and quantity are set before the switch so that rows of any rewardType get them.
        // Branches 1 and 2 set them again, and branch 3 replaces the name with a styled version.
        holder.setText2(R.id.tv_good_name, data.sukAppName)
        holder.setText2(R.id.tv_num, "X" + data.num)

        /*1为正常商品 2为退货不结酬商品 3为售后酬金核减*/
        when (data.rewardType) {
            1 -> {
                holder.setText2(R.id.tv_good_name, data.sukAppName)
                holder.setText2(R.id.tv_num, "X" + data.num)
                val goodTypeTip: TextView = holder.getView(R.id.tv_type) as TextView
                goodTypeTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                goodTypeTip.setTextColor(Color.parseColor("#121212"))
                holder.setText2(R.id.tv_tip, "审核建议")
                // totalMoney "30.00" with totalNum "12" gives "30.00 / 12期".
                goodTypeTip.text = data.totalMoney + " / " + data.totalNum + "期"
            }
            2 -> {
                holder.setText2(R.id.tv_good_name, data.sukAppName)
                holder.setText2(R.id.tv_num, "X" + data.num)
                val goodTypeTip: TextView = holder.getView(R.id.tv_type) as TextView
                goodTypeTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F)
                goodTypeTip.setTextColor(Color.parseColor("#A0A0A0"))
                goodTypeTip.text = "商品退货不结酬"
                holder.setText2(R.id.tv_tip, "审核建议")
            }
            3 -> {
                val titleStyle = SpannableString("[售后酬金核减]" + data.sukAppName)
                // The red span covers characters 0 to 8, exactly the eight-character bracketed tag
                // in front of the name.
                titleStyle.setSpan(
                    ForegroundColorSpan(Color.parseColor("#ff0000")),
                    0,
                    8,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val tvGoodName = holder.getView(R.id.tv_good_name) as TextView
                tvGoodName.text = titleStyle
                holder.setText2(R.id.tv_num, "X" + data.num)

                val goodTypeTip: TextView = holder.getView(R.id.tv_type) as TextView
                // A deduction amount is drawn at 17sp, where a normal amount uses 16sp.
                goodTypeTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17F)
                goodTypeTip.setTextColor(Color.parseColor("#121212"))
                // The caption differs for deductions, so every branch sets tv_tip and a reused row
                // does not keep the other caption.
                holder.setText2(R.id.tv_tip, "核减备注")
                goodTypeTip.text = "-" + data.totalMoney + " / " + data.totalNum + "期"
            }
        }

        // Both arms set the visibility, so a reused row never keeps another row's remark. When
        // StringUtil.isEmpty is true the whole ll_tip block is hidden and its text is left
        // untouched.
        if (StringUtil.isEmpty(data.remark)) {
            (holder.getView(R.id.ll_tip) as RelativeLayout).visibility = View.GONE
        } else {
            (holder.getView(R.id.ll_tip) as RelativeLayout).visibility = View.VISIBLE
            holder.setText2(R.id.tv_tip_txt, data.remark)
        }
    }

}
