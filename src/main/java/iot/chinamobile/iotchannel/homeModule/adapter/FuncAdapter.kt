/*
 * Binds each function tile in a grid with its name, its icon, an unread-count badge and an enabled
 * state driven by the item's usable flag. Clicks on a tile are throttled and forwarded to the
 * OnFuncClickListener supplied by the caller, so the hosting screen decides what each function
 * does.
 */
package iot.chinamobile.iotchannel.homeModule.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import pritania.kotlin.netlibrary.utils.ViewUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.jakewharton.rxbinding2.view.RxView
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.commonBean.FuncBean
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import typesupport.ViewHolder

class FuncAdapter(
    mContext: Context,
    funList: ArrayList<FuncBean>,
    itemLayoutId: Int,
    val listener: OnFuncClickListener
) : BaseRecyclerAdapter<FuncBean>(mContext, funList, itemLayoutId) {
    @SuppressLint("CheckResult")
    override fun bindItem(holder: ViewHolder, data: FuncBean, position: Int) {
        holder.setText2(R.id.tv_name, data.funcName)
        holder.setImageResource(R.id.iv_icon, data.resId)
        //消息数
        val tvCount = holder.getView(R.id.tv_msg_count) as TextView
        // The badge is reset to 16×16 dp and enabled on every bind, so a recycled view that
        // earlier showed a wide badge starts again from the default.
        val layoutParams = tvCount.layoutParams
        layoutParams.height = ViewUtils.dipToPxContext(context, 16f)
        layoutParams.width = ViewUtils.dipToPxContext(context, 16f)
        tvCount.isEnabled = true
        // The badge shows only for a usable item with a non-zero count. For example, 42 shows "42"
        // at 16 dp wide, 150 widens to 25 dp and shows "150", and 1200 shows "99+" at 25 dp.
        if (data.usable && data.msgDotNum !=0) {
            holder.setVisibility(R.id.tv_msg_count, View.VISIBLE)
            if (data.msgDotNum > 99){
                // Counts above 99 also switch the badge's enabled flag off, along with the wider
                // width.
                tvCount!!.isEnabled = false
                layoutParams.width = ViewUtils.dipToPxContext(context, 25f)
                tvCount.layoutParams = layoutParams
                if (data.msgDotNum > 999) {
                    holder.setText2(R.id.tv_msg_count, "99+")
                } else {
                    holder.setText2(R.id.tv_msg_count, data.msgDotNum!!.toString() + "")
                }
            }else{
                holder.setText2(R.id.tv_msg_count, data.msgDotNum!!.toString() + "")
            }

        } else {
            holder.setVisibility(R.id.tv_msg_count, View.GONE)
        }
        // An unusable item hides the badge and disables the tile's layout.
        if (data.usable!!.not()) {
            tvCount.visibility = View.GONE
            (holder.getView(R.id.tv_name) as TextView).setTextColor(Color.parseColor("#909090"))
            (holder.getView(R.id.layout) as RelativeLayout).isEnabled = false
        } else {
            (holder.getView(R.id.tv_name) as TextView).setTextColor(Color.parseColor("#909090"))
            (holder.getView(R.id.layout) as RelativeLayout).isEnabled = true
        }

        // throttleFirst passes only the first click in each 1200 ms window, so a quick double tap
        // dispatches once.
        RxView.clicks(holder.getView(R.id.layout)).throttleFirst(1200, TimeUnit.MILLISECONDS)
            .subscribe { dispatchItemClick(data) }
    }

    interface OnFuncClickListener {
        fun onFuncClick(data: FuncBean)
    }

    private fun dispatchItemClick(data: FuncBean) {
        listener.onFuncClick(data)
    }
}
