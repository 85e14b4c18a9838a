/*
 * Lists visit records, showing each record's customer, time and address under fixed labels. Delete
 * clicks are passed to a listener that the caller sets. addItems and replaceItems change the held
 * data without notifying, so the caller refreshes the list.
 */
package iot.chinamobile.iotchannel.visitSign.adapter

import android.content.Context
import android.widget.ImageView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.visitSign.bean.VisitAddBean
import typesupport.ViewHolder

class VisitAddAdapter(mContext: Context, listBean: ArrayList<VisitAddBean>, layoutId: Int) : BaseRecyclerAdapter<VisitAddBean>(mContext, listBean, layoutId) {

    private var deleteListener: OnItemDeleteListener? = null

    override fun bindItem(holder: ViewHolder, data: VisitAddBean, position: Int) {
        holder.setText2(R.id.tv_name, "对象:" + data.visitCustomer)
        holder.setText2(R.id.tv_time, "时间:" + data.visitTime)
        holder.setText2(R.id.tv_location, "地点:" + data.visitAddress)
        val delete = holder.getView(R.id.iv_del) as ImageView
        delete.setOnClickListener {
            if (null != deleteListener) {
                // Passes the position from the last binding, which can be out of date if rows were
                // added or removed without a rebind.
                deleteListener!!.onItemDelete(position, it)
            }
        }
    }

    fun addItems(listBean: ArrayList<VisitAddBean>) {
        // Appends to the list the adapter already holds, so the caller's list and this one stay
        // the same object.
        data.addAll(listBean)
    }

    fun replaceItems(listBean: ArrayList<VisitAddBean>) {
        // Replaces the held reference with the given list, so later edits to that list show on the
        // next refresh.
        data = listBean
    }

    fun setDeleteListener(deleteListener: OnItemDeleteListener) {
        this.deleteListener = deleteListener
    }

}
