/*
 * Shows one collapsible period card per RewardMonthDetailBean, with its index, amount and
 * year-month. Each card holds a nested list of reward lines built by RewardDataMapper and drawn by
 * RewardDetailAdapter. The card whose billOwnerMonth equals currentDate starts highlighted and
 * expanded; every other card starts collapsed. Tapping a card toggles its nested list and rotates
 * the arrow.
 */
package iot.chinamobile.iotchannel.remunerationModule.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.model.RewardDataBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardMonthDetailBean
import reward.MoneyFormatter
import reward.RewardDataMapper
import typesupport.ViewHolder

class RewardMonthAdapter(
    mContext: Context,
    data: ArrayList<RewardMonthDetailBean>,
    layoutId: Int,
   private val currentDate: String
) :
    BaseRecyclerAdapter<RewardMonthDetailBean>(mContext, data, layoutId) {
    override fun bindItem(holder: ViewHolder, data: RewardMonthDetailBean, position: Int) {
        val rvContent = holder.getView(R.id.rv_content) as RecyclerView
        val ivDown: ImageView = holder.getView(R.id.iv_down) as ImageView
        val tvPeriod = holder.getView(R.id.tv_period) as TextView
        // The period number comes from the row's position plus one, so it follows list order and
        // not any field of the bean.
        tvPeriod.text = (position + 1).toString()
        // The actual period total factPeriodTotalRemunation is preferred, then
        // periodTotalRemunation, and "0.00" when both are empty.
        if (!StringUtil.isEmpty(data.factPeriodTotalRemunation)) {
            holder.setText2(R.id.tv_period_count, MoneyFormatter.formatMoney(data.factPeriodTotalRemunation))
        } else if (!StringUtil.isEmpty(data.periodTotalRemunation)) {
            holder.setText2(R.id.tv_period_count, MoneyFormatter.formatMoney(data.periodTotalRemunation))
        } else {
            holder.setText2(R.id.tv_period_count, "0.00")
        }

        // The value must be longer than five characters. The first four are taken as the year and
        // the rest as the month, so "202403" gives "2024年03月". An empty or shorter value shows
        // "/年/月".
        if (!StringUtil.isEmpty(data.billOwnerMonth) && data.billOwnerMonth.length > 5) {
            val s1: String = data.billOwnerMonth.substring(0, 4)
            val s2: String = data.billOwnerMonth.substring(4)
            holder.setText2(R.id.tv_period_date, s1 + "年" + s2 + "月")
        } else {
            holder.setText2(R.id.tv_period_date, "/年/月")
        }


        // Both branches mutate the drawable before recolouring it, so changing one badge does not
        // change other rows that share its state. Both branches also set colour and visibility, so
        // a reused card is fully reset.
        if (data.billOwnerMonth == currentDate) {
            val myGrad: GradientDrawable = tvPeriod.background.mutate() as GradientDrawable
            //修改颜色
            myGrad.setColor(Color.parseColor("#498AF5"))
            tvPeriod.setTextColor(Color.parseColor("#ffffff"))
            //展示内部
            rvContent.visibility = View.VISIBLE
        } else {
            val myGrad: GradientDrawable = tvPeriod.background.mutate() as GradientDrawable
            //修改颜色
            myGrad.setColor(Color.parseColor("#E6E6E6"))
            tvPeriod.setTextColor(Color.parseColor("#A4A4A4"))
            //收起内部
            rvContent.visibility = View.GONE
        }

        // The toggle reads the current visibility. rotateArrow receives false when the list
        // expands and true when it collapses.
        holder.setOnItemClickListener {
            if (rvContent.visibility == View.GONE) {
                rvContent.visibility = View.VISIBLE
                MoneyFormatter.rotateArrow(ivDown, false)

            } else {
                rvContent.visibility = View.GONE
                MoneyFormatter.rotateArrow(ivDown, true)
            }
        }
        /*展开内容 设置数据*/
        var realMonthList = ArrayList<RewardDataBean>()
        // When orderItems is null or empty the nested list stays empty and shows no lines.
        if (data.orderItems != null && data.orderItems.size > 0) {
            val monthDetailRewardList =
                RewardDataMapper.buildMonthRewardList(data.orderItems, data.billOwnerMonth)
            realMonthList.addAll(monthDetailRewardList)
        }

        // A new layout manager and a new RewardDetailAdapter are created on every bind, each
        // working on that card's own freshly built list.
        rvContent.layoutManager = LinearLayoutManager(context)
        val monthDetailAdapter =
            RewardDetailAdapter(context, realMonthList, R.layout.item_period_content)
        rvContent.adapter = monthDetailAdapter
    }


}
