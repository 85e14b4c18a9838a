/*
 * Shows each MessageInfo as a list row with time, author and title, and opens a detail screen when
 * the row is tapped. The base adapter supplies the holder and calls bindItem for each position.
 * Read rows get a grey title with a suffix. openDetail hands the whole item to the next screen.
 */
package iot.chinamobile.iotchannel.messageModule.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.messageModule.activity.MessageDetailActivity
import iot.chinamobile.iotchannel.messageModule.model.MessageInfo

import typesupport.ViewHolder

class MessageAdapter(mContext: Context, mData: ArrayList<MessageInfo>, mLayoutId: Int)
    : BaseRecyclerAdapter<MessageInfo>(mContext, mData, mLayoutId) {

    /**
     * Starts MessageDetailActivity with the item stored under the "intent_data" key, so the detail
     * screen must read that same key.
     */
    private fun openDetail(data: MessageInfo, v: View?){
        this@MessageAdapter.context.startActivity(Intent(context, MessageDetailActivity::class.java)
                .putExtra("intent_data", data))
    }

    override fun bindItem(holder: ViewHolder, data: MessageInfo, position: Int) {
        // Keeps only the text before the first dot, e.g. "10:00:00.0" becomes "10:00:00"; with no
        // dot the text is unchanged.
        holder.setText2(R.id.tvTime, data.publishTime.substringBefore("."))
        holder.setText2(R.id.tvMsgAuthor, data.createUserName)
        // A value of 1 matches TYPE_READ in the fragment; any other value gets unread styling.
        // Both branches set the color because rows are reused, and a grey row would otherwise keep
        // its color.
        if (data.readStatus == 1){
            holder.getView<TextView>(R.id.tvMsgTitle).setTextColor(Color.rgb(0xBD, 0xBD, 0xBD))
            holder.setText2(R.id.tvMsgTitle, data.getTitle() + "(已读)")
        } else {
            holder.getView<TextView>(R.id.tvMsgTitle).setTextColor(Color.rgb(0x1F, 0x1F, 0x1F))
            holder.setText2(R.id.tvMsgTitle, data.getTitle())
        }
        holder.setOnItemClickListener { v ->
            openDetail(data, v)
        }
    }
}
