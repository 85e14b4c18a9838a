/*
 * Binds one day group: a header with the day's date and a label from DateUtils, plus a nested list
 * where RemarkAdapter shows that day's remarks in sorted order. Edits and deletes in the nested
 * list go to the listener this adapter was given.
 */
package iot.chinamobile.iotchannel.taskModule.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.taskModule.model.Remarks
import iot.chinamobile.iotchannel.taskModule.model.TaskRemarksBean
import iot.chinamobile.iotchannel.utils.DateUtils
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import java.util.ArrayList
import typesupport.ViewHolder

class TaskRemarkAdapter(context: Context, dataList: ArrayList<TaskRemarksBean>, mLayoutId: Int,listener: RemarkActionListener) : BaseRecyclerAdapter<TaskRemarksBean>(context, dataList, mLayoutId) {
    val listener: RemarkActionListener=listener

    /**
     * 备注点击事件监听
     */
    interface RemarkActionListener {
        fun onDetailDeleteClick(taskBean: Remarks)
        fun onDetailUpdateClick(taskBean: Remarks)
    }

    override fun bindItem(holder: ViewHolder, data: TaskRemarksBean, position: Int) {
        // Dashes become dots, so yyyy-MM-dd shows as yyyy.MM.dd, followed by two spaces and the
        // label.
        holder.setText2(R.id.tv_task_date, data.remarkDate.replace("-",".")+"  "+ DateUtils.getDateLabel(data.remarkDate))
        val rv: RecyclerView = holder.getView<MyRecyclerView>(R.id.rv_content)
        val newData=ArrayList<Remarks>()
        // sorted() returns a new list in the natural order of Remarks, leaving data.remarkList
        // unchanged. Copying it into an ArrayList matches what RemarkAdapter's constructor takes.
        newData.addAll(data.remarkList.sorted())
        // Every bind creates a new child adapter and layout manager for the reused RecyclerView.
        val adapter=RemarkAdapter(context,newData,R.layout.item_task_detail_content,listener)
        rv.layoutManager= LinearLayoutManager(context)
        rv.adapter=adapter
    }
}
