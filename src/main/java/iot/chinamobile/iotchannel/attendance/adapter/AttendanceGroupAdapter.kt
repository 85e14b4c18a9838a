package iot.chinamobile.iotchannel.attendance.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import attendance.AttendanceCountListBean

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter

import iot.chinamobile.iotchannel.R

import typesupport.ViewHolder

/**
 * One row per attendance group; a tap on the row shows or hides the group's detail list beneath
 * it.
 */
class AttendanceGroupAdapter constructor(mContext: Context, dataList: ArrayList<AttendanceCountListBean>, itemLayoutId: Int) : BaseRecyclerAdapter<AttendanceCountListBean>(mContext, dataList, itemLayoutId) {
    override fun bindItem(holder: ViewHolder, data: AttendanceCountListBean, position: Int) {
        // Only type 1 is styled here, with a red label and fixed count text; rows of other types
        // get the layout's own look back, as a reused holder may have shown a type-1 row.
        if (data.type == 1) {
            holder.getView<View>(R.id.view_label).setBackgroundColor(Color.RED)
            holder.getView<TextView>(R.id.tv_attendance_type).text = "迟到"
            holder.getView<TextView>(R.id.tv_count_time).text = "2次，共1小时26分"
            holder.getView<TextView>(R.id.tv_count_time).setTextColor(Color.RED)
        } else {
            holder.getView<View>(R.id.view_label).setBackgroundColor(Color.parseColor("#2C68FF"))
            holder.getView<TextView>(R.id.tv_attendance_type).text = ""
            holder.getView<TextView>(R.id.tv_count_time).text = ""
            holder.getView<TextView>(R.id.tv_count_time).setTextColor(Color.parseColor("#666666"))
        }

        // The holder may have shown another group, so the item's own open state is applied here.
        showUnfold(holder, data)

        // The listener is set again on every bind so that it always refers to the current item.
        holder.itemView.setOnClickListener {
            toggleExpand(data,holder,this,it)
        }
    }

    private fun toggleExpand(data: AttendanceCountListBean, holder: ViewHolder, adapter: AttendanceGroupAdapter, it: View?) {

            // Opens only when the group has entries and is closed; everything else, including a
            // count of zero, falls through to the closed state. The open state is kept on the data
            // item, not the holder, so it follows the item and not the reused view.
            data.unfold = data.count>0&&!data.unfold
            adapter.showUnfold(holder, data)

    }

    private fun showUnfold(holder: ViewHolder, data: AttendanceCountListBean) {
            if (data.unfold){
                holder.getView<RecyclerView>(R.id.rlv_item).visibility=View.VISIBLE
                // A new adapter is built on each opening or bind, so the list shows the group's
                // data as it is at that moment.
                val expandAdapter=ExpandableItemAdapter(context,data.dataList,R.layout.item_attendance_expand)
                holder.getView<RecyclerView>(R.id.rlv_item).layoutManager=LinearLayoutManager(context)
                holder.getView<ImageView>(R.id.iv_unfold).rotation=180.toFloat()
                holder.getView<RecyclerView>(R.id.rlv_item).adapter=expandAdapter
            }
            else{
                holder.getView<ImageView>(R.id.iv_unfold).rotation=0.toFloat()
                holder.getView<RecyclerView>(R.id.rlv_item).visibility=View.GONE
            }
    }
}
