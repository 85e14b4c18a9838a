/*
 * Lists entered serial codes numbered from the list size downward, and removes a code when either
 * delete control on its row is tapped.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter

import android.content.Context
import android.widget.Button
import android.widget.ImageView

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import typesupport.ViewHolder

import iot.chinamobile.iotchannel.R

class SnCodeAdapter(context: Context, val snCodes: ArrayList<String>, layoutId: Int) :
    BaseRecyclerAdapter<String>(context, snCodes, layoutId) {

    override fun bindItem(holder: ViewHolder, data: String, position: Int) {
        // With three codes, positions 0, 1, 2 show 3, 2, 1.
        holder.setText2(R.id.tv_serial_number, (snCodes.size - position).toString())
        holder.setText2(R.id.tv_sn_code, data)
        holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
            // remove drops the first equal string, so with duplicates an earlier copy goes, and
            // the whole list is redrawn.
            snCodes.remove(data)
            notifyDataSetChanged()
        }

        holder.getView<Button>(R.id.btn_delete).setOnClickListener {
            snCodes.remove(data)
            notifyDataSetChanged()
        }
    }
}
