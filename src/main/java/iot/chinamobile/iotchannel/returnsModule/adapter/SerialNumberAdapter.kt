/*
 * Lists entered serial codes with a reverse running number and selectable code text. Each row has
 * two delete controls, and both remove the code from the adapter's data list and redraw the whole
 * list.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import typesupport.ViewHolder

/**
 * 退换货的串码录入列表的 adapter
 */
class SerialNumberAdapter(context: Context, list: ArrayList<String>, layoutId: Int) :
    BaseRecyclerAdapter<String>(context, list, layoutId) {

    /**
     * Removes the first string equal to t, not the tapped index. It then redraws every row so the
     * numbers are recomputed.
     */
    private fun onDeleteIconClick(t: String, v: View) {
        this.data.remove(t)
        notifyDataSetChanged()
    }

    private fun onDeleteButtonClick(t: String, v: View) {
        data.remove(t)
        notifyDataSetChanged()
    }

    override fun bindItem(holder: ViewHolder, t: String, position: Int) {
        // Numbers count down from the top, so with three codes the rows read 3, 2, 1.
        holder.setText2(R.id.tv_serial_number, "${data.size - position}")
        holder.setText2(R.id.tv_sn_code, t)
        holder.getView<TextView>(R.id.tv_sn_code).setTextIsSelectable(true)
        holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
            onDeleteIconClick(t, it)
        }
        holder.getView<Button>(R.id.btn_delete).setOnClickListener {
            onDeleteButtonClick(t, it)
        }
    }
}
