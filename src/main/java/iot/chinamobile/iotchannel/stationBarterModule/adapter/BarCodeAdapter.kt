package iot.chinamobile.iotchannel.stationBarterModule.adapter

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stationBarterModule.model.CodeInfoData
import typesupport.ViewHolder

/**
 * Rows of the serial codes scanned for a station transfer (EnterCodeActivity). The list is the
 * caller's own, so a removal here changes the codes the caller submits; when the last row goes,
 * the empty listener is told so the screen can show its empty state again.
 */
class BarCodeAdapter(
    context: Context, private val codes: ArrayList<CodeInfoData>, layoutResId: Int
) : BaseRecyclerAdapter<CodeInfoData>(context, codes, layoutResId) {

    /**
     * The adapter holds at most one listener, and a later setEmptyListener replaces the earlier
     * one.
     */
    private var listener: OnListEmptyListener? = null

    fun setEmptyListener(listener: OnListEmptyListener) {
        this.listener = listener
    }

    interface OnListEmptyListener {
        fun onNotify()
    }

    /**
     * For three codes, positions 0, 1 and 2 show 3, 2 and 1.
     */
    override fun bindItem(holder: ViewHolder, data: CodeInfoData, position: Int) {
        // Numbered in reverse, so the first row shows the list size and the last row shows 1.
        holder.setText2(R.id.tvIndex, (codes.size - position).toString())
        holder.setText2(R.id.tvGoodsName, data.skuNameApp)
        holder.setText2(R.id.tvBarcode, data.devsno)
        // The serial is selectable so it can be copied by hand.
        holder.getView<TextView>(R.id.tvBarcode).setTextIsSelectable(true)
        // The icon and the button both remove this row's code.
        holder.getView<ImageView>(R.id.iv_delete).setOnClickListener { remove(data) }
        holder.getView<Button>(R.id.btn_delete).setOnClickListener { remove(data) }
    }

    private fun remove(data: CodeInfoData) {
        // This drops the first element equal to data, so of two equal entries only one goes per
        // tap.
        codes.remove(data)
        // Every row's reverse index changes, so the whole list is refreshed.
        notifyDataSetChanged()
        // The check runs after the refresh, so the listener is told only once the list is already
        // empty.
        if (codes.isEmpty()) {
            listener?.onNotify()
        }
    }
}
