/*
 * Binds each ExpandableItemBean's time and other text into one row. AttendanceGroupAdapter builds
 * a fresh instance over a group's dataList each time that group is shown open.
 */
package iot.chinamobile.iotchannel.attendance.adapter

import android.content.Context
import android.widget.TextView

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.attendance.moudle.ExpandableItemBean

import typesupport.ViewHolder

class ExpandableItemAdapter constructor(mContext: Context, dataList: ArrayList<ExpandableItemBean>, itemLayoutId: Int) : BaseRecyclerAdapter<ExpandableItemBean>(mContext, dataList, itemLayoutId) {
    override fun bindItem(holder: ViewHolder, data: ExpandableItemBean, position: Int) {
        holder.getView<TextView>(R.id.tv_time).text = data.time
        holder.getView<TextView>(R.id.tv_other).text=data.other
    }
}
