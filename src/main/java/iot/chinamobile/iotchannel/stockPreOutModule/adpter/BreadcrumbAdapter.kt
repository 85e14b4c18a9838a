/*
 * Shows a trail of LevelBean levels, styling every entry but the final one as a link (blue, right
 * arrow) and the final one as the current level (grey, no arrow). Tapping an entry cuts the
 * adapter's list back to that entry and rebinds it. It then tells the OnBreadcrumbSelectListener
 * which position and bean were chosen, so getLastItem afterwards returns the tapped level.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.model.LevelBean
import typesupport.ViewHolder

class BreadcrumbAdapter(
    mContext: Context,
    dataList: ArrayList<LevelBean>,
    layoutId: Int,
    private val listener: OnBreadcrumbSelectListener
) : BaseRecyclerAdapter<LevelBean>(mContext,dataList,layoutId) {

    override fun bindItem(
        holder: ViewHolder,
        data: LevelBean,
        position: Int
    ) {
        // The last crumb is the current level: grey and without an arrow
        if (position == this.data.size - 1) {
            holder.getView<TextView>(R.id.tv_title)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            holder.getView<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#818181"))
        } else {
            holder.getView<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#FF2C68FF"))
            val drawable = ContextCompat.getDrawable(context, R.mipmap.icon_arrow_right_grey)
            holder.getView<TextView>(R.id.tv_title).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        }
        holder.setText2(R.id.tv_title, data.className)
        holder.setOnItemClickListener { view ->
            // Drop every crumb after the tapped one
            val listCopy = mutableListOf<LevelBean>()
            this.data.forEachIndexed { index, item ->
                if (index <= position) {
                    listCopy.add(item)
                }
            }
            // The kept entries are collected before clearing, since clearing first would leave
            // nothing to copy.
            this.data.clear()
            this.data.addAll(listCopy)
            // Rebinding restyles the tapped entry, which is now last, as the current level.
            notifyDataSetChanged()
            listener.onBreadcrumbSelected(position,data)
        }
    }

    interface OnBreadcrumbSelectListener {
        fun onBreadcrumbSelected(position: Int,levelBean:LevelBean)
    }

    fun getLastItem():LevelBean?{
        // Returns null when the list is empty.
        return   if(data != null && data.isNotEmpty()) data[data.size-1] else null   }

    fun getListener(): OnBreadcrumbSelectListener = listener
}
