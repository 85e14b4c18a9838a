/*
 * Binds one month row per MonthListBean, showing the month label, the order count and the
 * formatted monthly total. The label is highlighted when its billOwnerMonth equals the currentDate
 * given at construction. A tap hands that row's bean to the MonthClickListener, so the caller
 * decides what selecting a month does.
 */
package iot.chinamobile.iotchannel.remunerationModule.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.model.MonthListBean
import reward.MoneyFormatter
import typesupport.ViewHolder

class MonthListAdapter(
    mContext: Context,
    data: ArrayList<MonthListBean>,
    layoutId: Int,
    val listener: MonthClickListener,
    private val currentDate: String
) :
    BaseRecyclerAdapter<MonthListBean>(mContext, data, layoutId) {
    override fun bindItem(holder: ViewHolder, data: MonthListBean, position: Int) {
        val tvMonth = holder.getView(R.id.tv_month) as TextView
        // The background must be a GradientDrawable, or this cast throws. Its fill colour is
        // changed on this row's own mutated state, not on the state shared with other rows.
        val myGrad: GradientDrawable = tvMonth.background.mutate() as GradientDrawable
        // The comparison is exact string equality, so currentDate must be written in the same
        // format as billOwnerMonth. Both branches set the text colour and the fill, so a reused
        // row that was highlighted is reset when it shows another month.
        if (currentDate == data.billOwnerMonth) {
            //修改颜色
            myGrad.setColor(Color.parseColor("#FF2C68FF"))
            tvMonth.setTextColor(Color.parseColor("#FFFFFF"))
            tvMonth.background = myGrad
        } else {
            tvMonth.setTextColor(Color.parseColor("#2D2D2D"))
            myGrad.setColor(Color.parseColor("#FFFFFF"))
            tvMonth.background = myGrad
        }
        tvMonth.text = data.month
        holder.setText2(R.id.tv_order_num, data.orderNum.toString())
        // The total goes through MoneyFormatter.formatMoney, while the order count is shown as its
        // plain toString text.
        holder.setText2(R.id.tv_count, MoneyFormatter.formatMoney(data.monthTotalRemunation))
        holder.setOnItemClickListener {
            listener.onMonthClick(data)
        }
    }

    /**
     * Called once per tap with the bean bound to the tapped row.
     */
    interface MonthClickListener {
        fun onMonthClick(data: MonthListBean)
    }
}
