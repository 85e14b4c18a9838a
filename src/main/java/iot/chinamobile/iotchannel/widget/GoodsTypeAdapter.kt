/*
 * Renders each goods type as a row whose name carries a left icon taken from images at the same
 * position, so images must hold at least as many entries as the list. Tapping a row passes its
 * bean and position to the popup's listener, if one is set, and then closes the popup.
 */
package iot.chinamobile.iotchannel.widget

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter

import iot.chinamobile.iotchannel.R

import typesupport.ViewHolder

class GoodsTypeAdapter(context: Context, list: ArrayList<GoodsTypeBean>, private val images: java.util.ArrayList<Int>, private val popupWindow: GoodsTypePopupWindow) :
        BaseRecyclerAdapter<GoodsTypeBean>(context, list, R.layout.layout_spiner_goods_type_item) {
    private fun onItemClick(popup: GoodsTypePopupWindow, data: GoodsTypeBean, i: Int, view: View) {
        if (popup.onItemClickListener != null) {
            popup.onItemClickListener?.onItemClick(data, i)
        }
        popup.dismiss()

    }

    override fun bindItem(holder: ViewHolder, data: GoodsTypeBean, position: Int) {
        holder.setText2(R.id.tv_name, data.name)
        val name_goods = holder.getView(R.id.tv_name) as TextView
        // The handler captures this row's data and position, so it is replaced each time a reused
        // row is bound.
        holder.itemView.setOnClickListener {
            onItemClick(popupWindow, data, position, it)
        }
        name_goods.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, images[position]), null, null, null)
    }
}
