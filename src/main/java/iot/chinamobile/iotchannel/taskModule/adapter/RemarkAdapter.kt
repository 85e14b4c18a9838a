/*
 * Shows one remark row: the creation time cut to hours and minutes, the remark text, and edit and
 * delete controls whose clicks pass the row's Remarks object to the listener given at
 * construction.
 */
package iot.chinamobile.iotchannel.taskModule.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.taskModule.model.Remarks
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import typesupport.ViewHolder

class RemarkAdapter(context: Context, dateList: ArrayList<Remarks>, mLayoutId: Int, listener: TaskRemarkAdapter.RemarkActionListener) : BaseRecyclerAdapter<Remarks>(context, dateList, mLayoutId){
    /**
     * Receives both click callbacks; TaskRemarkAdapter passes its own listener here, so every
     * nested row reports to the same handler.
     */
    val listener:TaskRemarkAdapter.RemarkActionListener=listener

    override fun bindItem(holder: ViewHolder, data: Remarks, position: Int) {
        try {
            val sd = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA)

            val sdl = SimpleDateFormat("HH:mm",Locale.CHINA)
            var date: Date? =null
            // createTime must match yyyy-MM-dd HH:mm:ss. A value ending 08:30:15 is shown as
            // 08:30. Any value that fails to parse lands in the catch and leaves the time empty.
            date=sd.parse(data.createTime)
            holder.setText2(R.id.tv_remark_time,sdl.format(date!!))
        }catch (e: Exception) {
            holder.setText2(R.id.tv_remark_time,"")
        }
        holder.setText2(R.id.task_remark_content,data.remarksContent+"　　　")
        holder.getView<TextView>(R.id.tv_remark_update).setOnClickListener {
            this.listener.onDetailUpdateClick(data)
        }
        holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
            this.listener.onDetailDeleteClick(data)
        }
    }

}
