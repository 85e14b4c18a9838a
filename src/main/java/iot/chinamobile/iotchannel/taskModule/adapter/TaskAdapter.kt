/*
 * Binds one task card: its name, its publisher and its end time shortened to minutes. It then
 * picks a state icon and an optional colored label by comparing completeStatus with
 * TaskListFragment's status constants. A tap on the card is forwarded to the TaskClickListener
 * given at construction.
 */
package iot.chinamobile.iotchannel.taskModule.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.taskModule.fragment.TaskListFragment
import iot.chinamobile.iotchannel.taskModule.model.TaskBean
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import typesupport.ViewHolder

class TaskAdapter(context: Context, dataList: ArrayList<TaskBean>, mLayoutId: Int,taskListener: TaskClickListener) : BaseRecyclerAdapter<TaskBean>(context, dataList, mLayoutId) {
    private val listener: TaskClickListener=taskListener
    /**
     * Receives the TaskBean of the tapped row; one listener instance serves all rows of the
     * adapter.
     */
    interface TaskClickListener{
        fun onTaskClick(taskBean: TaskBean)
    }
    override fun bindItem(holder: ViewHolder, data: TaskBean, position: Int) {
        holder.setText2(R.id.tv_task_name,data.taskName)
        holder.setText2(R.id.tv_task_push,"发布人："+data.createUserName)
        holder.setText2(R.id.tv_task_end_date,"任务截止时间  "+formatTime(data.endTime))
        // Rows are reused, so the label is hidden first and only the branches below show it again.
        // Without this, a label from an earlier task would stay visible on the recycled row.
        holder.getView<TextView>(R.id.tv_task_overdue).visibility= View.GONE
        if(data.completeStatus==TaskListFragment.statusAll){
            holder.setImageResource(R.id.iv_task_state,R.mipmap.icon_task_in__progress)
            // Within the statusAll case, only a taskStatus of "2" adds the 已逾期 label.
            if(data.taskStatus=="2"){
                holder.getView<TextView>(R.id.tv_task_overdue).visibility= View.VISIBLE
                holder.getView<TextView>(R.id.tv_task_overdue).text="已逾期"
                holder.getView<TextView>(R.id.tv_task_overdue).setTextColor(Color.parseColor("#ffFFAD19"))
            }
        }else if(data.completeStatus==TaskListFragment.statusDone){
            holder.setImageResource(R.id.iv_task_state,R.mipmap.icon_task_complete)
            holder.getView<TextView>(R.id.tv_task_overdue).visibility=View.VISIBLE
            holder.getView<TextView>(R.id.tv_task_overdue).text="逾期完成"
            holder.getView<TextView>(R.id.tv_task_overdue).setTextColor(Color.parseColor("#ff43DA2E"))
        }else if(data.completeStatus==TaskListFragment.statusOngoing){
            holder.setImageResource(R.id.iv_task_state,R.mipmap.icon_task_complete)
        }
        // Each bind replaces the item click handler, so the tap always reports the task currently
        // shown in this row.
        holder.setOnItemClickListener {
           listener.onTaskClick(data)
        }
    }

    /**
     * 格式化时间
     */
    private fun formatTime(time:String):String{
        // Parses the full pattern with seconds and formats it again without them, so a value
        // ending 14:05:59 keeps its date and shows 14:05. Any parse failure yields an empty
        // string.
        return try {
            val sd = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA)
            val sdl = SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA)
            val date=sd.parse(time)
            sdl.format(date!!)
        }catch (e:Exception){
            ""
        }
    }

}
