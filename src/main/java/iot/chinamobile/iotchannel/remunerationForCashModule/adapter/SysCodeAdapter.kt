/*
 * Binds label/value rows for a transaction detail header, one row per SysCode, with code as the
 * label and value as the content. Two exact code strings change a row: the serial-number row gets
 * a copy button, and the reward-order row gets a right arrow and opens the reward detail screen
 * built from its value.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardListDetailActivity
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListBean
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import iot.chinamobile.iotchannel.utils.copyToClipboard
import typesupport.ViewHolder

/**
 *  出币记录顶部详情交易流水 适配器
 */
class SysCodeAdapter(
    context: Context,
    dataList: ArrayList<SysCode>,
    mLayoutId: Int
) :
    BaseRecyclerAdapter<SysCode>(context, dataList, mLayoutId) {
    override fun bindItem(holder: ViewHolder, data: SysCode, position: Int) {
        holder.setText(R.id.tv_detail_title, data.code)
        holder.setText(R.id.tv_detail_content, data.value)
        var tvCopy:TextView = holder.getView(R.id.tv_copy)
        // Only the row whose code is exactly 交易流水号 shows the copy button; the listener below is
        // attached on every row, but it can only be tapped where the button is visible.
        holder.getView<TextView>(R.id.tv_copy).visibility = if (data.code == "交易流水号") View.VISIBLE else View.GONE
        tvCopy.setOnClickListener() {
            data.value.copyToClipboard()
        }
        var tvContent:TextView = holder.getView(R.id.tv_detail_content)
        // The else branch clears the drawable so that a recycled holder does not show the arrow on
        // other rows.
        if (data.code == "酬金订单") {
            tvContent.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context, R.mipmap.icon_arrow_right_grey),
                null
            )
            tvContent.setOnClickListener {
                val intent = Intent(context, RewardListDetailActivity::class.java)
                intent.putExtra(
                    "intent_data",
                    RewardListBean("", "", "", data.value, "", "", 1, 1)
                )
                context.startActivity(intent)
            }
        } else {
            tvContent.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }
    }
}
