/*
 * Binds scanned barcode entries to list rows, each showing a countdown index, goods name and
 * barcode, with two delete controls. Deleting removes the entry from the adapter's list and
 * redraws every row. When the last entry is removed, an optional registered Notifier is called so
 * the host screen can react to the list becoming empty.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.model.BarcodeBean
import typesupport.ViewHolder

class BarcodeAdapter(context: Context, private val list :ArrayList<BarcodeBean>, layoutId :Int )
    : BaseRecyclerAdapter<BarcodeBean>(context, list, layoutId) {

    /**
     * Optional callback set through setNotifier; while it is null, emptying the list triggers
     * nothing.
     */
    private var notifier: Notifier? = null

    override fun bindItem(holder: ViewHolder, data: BarcodeBean, position: Int) {
        // The index counts down from the list size, so with three entries the top row shows 3 and
        // the bottom row shows 1.
        holder.setText2(R.id.tvIndex, (list.size - position).toString())
        holder.setText2(R.id.tvGoodsName, data.skuNameApp)
        holder.setText2(R.id.tvBarcode, data.devsno)
        holder.getView<TextView>(R.id.tvBarcode).setTextIsSelectable(true)

        // Both delete controls run the same steps: remove by equality, refresh all rows, then fire
        // the notifier only if nothing remains.
        holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
            list.remove(data)
            notifyDataSetChanged()
            if(list.isEmpty()){
                notifier?.onNotify()
            }
        }
        holder.getView<Button>(R.id.btn_delete).setOnClickListener {
            list.remove(data)
            notifyDataSetChanged()
            if(list.isEmpty()){
                notifier?.onNotify()
            }
        }
    }

    /**
     * Returns the live list object, so later deletions made through the rows are visible to the
     * caller.
     */
    fun getBarcodes() : ArrayList<BarcodeBean>{
        return list
    }

    fun setNotifier(notifier: Notifier){
        this.notifier = notifier
    }

    interface Notifier{
        fun onNotify()
    }
}
