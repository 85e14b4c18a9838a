/*
 * Shows scanned codes with their goods name and barcode, numbered in reverse so that the first row
 * carries the highest number. The user can delete a row with either the icon or the button.
 * Deleting edits the list the adapter was built with and redraws every row. Once that deletion
 * empties the list, the registered OnListEmptyListener is called, and getItems returns that same
 * list to callers.
 */
package iot.chinamobile.iotchannel.stationBarterModule.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stationBarterModule.model.CodeInfoData
import typesupport.ViewHolder

class CodeInfoAdapter(
    context: Context, private val items: ArrayList<CodeInfoData>, layoutResId: Int
) : BaseRecyclerAdapter<CodeInfoData>(context, items, layoutResId) {

    fun setEmptyListener(listener: OnListEmptyListener) {
        this.listener = listener
    }

    private var listener: OnListEmptyListener? = null

    interface OnListEmptyListener {
        fun onNotify()
    }

    override fun bindItem(holder: ViewHolder, item: CodeInfoData, position: Int) {
        holder.setText2(R.id.tvGoodsName, item.skuNameApp)
        holder.setText2(R.id.tvBarcode, item.devsno)
        // With 3 items, positions 0, 1 and 2 show 3, 2 and 1.
        holder.setText2(R.id.tvSpec, (items.size - position).toString())
        //设置扫描码可选中粘贴
        holder.getView<TextView>(R.id.tvBarcode).setTextIsSelectable(true)
        holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
            deleteByIcon(item, it)
        }
        holder.getView<Button>(R.id.btn_delete).setOnClickListener {
            deleteByButton(item, it)
        }
    }

    private fun deleteByIcon(item: CodeInfoData, view: View) {
        // Removes the first element equal to item; the full redraw then renumbers every remaining
        // row.
        items.remove(item)
        notifyDataSetChanged()
        if (items.isEmpty()) {
            // Fires only when this removal leaves the list empty, and does nothing if no listener
            // was set.
            listener?.onNotify()
        }
    }

    private fun deleteByButton(item: CodeInfoData, view: View) {
        items.remove(item)
        notifyDataSetChanged()
        if (items.isEmpty()) {
            listener?.onNotify()
        }
    }

    /**
     * Returns the live list, not a copy, so edits made by callers appear in the adapter after the
     * next notify.
     */
    fun getItems(): ArrayList<CodeInfoData> {
        return items
    }

}
