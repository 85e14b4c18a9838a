/*
 * Binds market rows to their name and a checkbox that reflects the selected flag. It keeps the
 * constructor list so a caller can read back which markets are marked through getItems.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.adapter

import android.content.Context
import androidx.appcompat.widget.AppCompatCheckBox
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketListBean
import typesupport.ViewHolder

class SmallMarketSelectAdapter(context: Context, list: ArrayList<SmallMarketListBean>, layoutId: Int) :
    BaseRecyclerAdapter<SmallMarketListBean>(context, list, layoutId) {

    private val items:ArrayList<SmallMarketListBean> = list

    override fun bindItem(holder: ViewHolder, data: SmallMarketListBean, position: Int) {
        // A null market name is shown as an empty string.
        holder.setText2(R.id.tvName, data.scName?:"")
        // The box is ticked only when selected equals 1.
        holder.getView<AppCompatCheckBox>(R.id.checkbox).isChecked = data.selected == 1
    }

    /**
     * Returns the constructor list itself.
     */
    fun getItems() = items
}
