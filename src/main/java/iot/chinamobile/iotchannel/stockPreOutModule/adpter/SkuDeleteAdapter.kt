/*
 * Lists chosen SKUs with a countdown index, name and selected count, and gives each row two delete
 * controls. A delete removes the SKU from items and redraws. Once items is empty, the optional
 * Notifier is called.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.model.SkuBean
import typesupport.ViewHolder

class SkuDeleteAdapter(context: Context, var items: ArrayList<SkuBean>, layoutId :Int )
    : BaseRecyclerAdapter<SkuBean>(context, items, layoutId) {

    private var notifier: Notifier? = null

    override fun bindItem(holder: ViewHolder, data: SkuBean, position: Int) {
        // The index comes from the base adapter's data size, counting down. With four rows the
        // first shows 4.
        holder.setText2(R.id.tvIndex, (this.data.size - position).toString())
        holder.setText2(R.id.tvGoodsName, data.skuNameApp)
        // The barcode view is reused here to show the SKU's chosen count instead of a barcode.
        holder.setText2(R.id.tvBarcode, data.count.toString())
        holder.getView<TextView>(R.id.tvBarcode).setTextIsSelectable(true)

        // Both delete controls remove the bean from items, refresh every row and call the notifier
        // only when items has just become empty.
        holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
            items.remove(data)
            notifyDataSetChanged()
            if(items.isEmpty()){
                notifier?.onNotify()
            }
        }
        holder.getView<Button>(R.id.btn_delete).setOnClickListener {
            items.remove(data)
            notifyDataSetChanged()
            if(items.isEmpty()){
                notifier?.onNotify()
            }
        }
    }

    /**
     * Only one notifier is kept, and a later call replaces the earlier one.
     */
    fun setNotifier(notifier: Notifier){
        this.notifier = notifier
    }

    interface Notifier{
        fun onNotify()
    }
}
