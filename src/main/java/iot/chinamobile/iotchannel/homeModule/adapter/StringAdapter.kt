/*
 * Shows plain strings in the tv_name view of a caller-chosen layout, and keeps the list and
 * context in its own fields.
 */
package iot.chinamobile.iotchannel.homeModule.adapter

import android.content.Context
import iot.chinamobile.iotchannel.R
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import java.util.ArrayList
import typesupport.ViewHolder

class StringAdapter(context1: Context, list: ArrayList<String>, layout: Int) :
    BaseRecyclerAdapter<String>(context1, list, layout) {
    val items: ArrayList<String> = list
    val context2  = context1

    override fun bindItem(holder: ViewHolder, data: String, position: Int) {
        holder.setText2(R.id.tv_name,data)
    }


    /**
     * Item IDs come from the mirrored position. With 5 items, position 0 asks the base adapter for
     * index 4, and position 4 asks for index 0.
     */
    override fun getItemId(position: Int): Long {
        return super.getItemId(this.data.size - 1 - position);
    }

}
