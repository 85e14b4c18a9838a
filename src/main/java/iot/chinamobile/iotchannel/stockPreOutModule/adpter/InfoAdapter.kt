/*
 * Renders label and value pairs. Status rows for claim, return and in-station transfer are
 * colour-coded by their value, and every other row uses the default dark text colour. replaceInfos
 * swaps in a whole new list and redraws.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.model.InfoBean
import typesupport.ViewHolder

class InfoAdapter(mContext: Context, infoList: ArrayList<InfoBean>, layoutId :Int) : BaseRecyclerAdapter<InfoBean>(mContext, infoList, layoutId) {

    override fun bindItem(holder: ViewHolder, data: InfoBean, position: Int) {
        holder.setText2(R.id.tvKey, data.info)
        holder.setText2(R.id.tvInfo, data.key)

        // Only these three status labels get a value-dependent colour: pending confirmation,
        // rejected and completed each map to their own colour.
        if((data.info == "领用状态" || data.info == "返还状态" || data.info == "站内调货状态")){
            // A status value outside the three listed cases falls through without setting any
            // colour.
            when(data.key){
                "待确认" -> {
                    holder.getView<TextView>(R.id.tvInfo).setTextColor(Color.parseColor("#F02121"));
                }
                "已拒绝" -> {
                    holder.getView<TextView>(R.id.tvInfo).setTextColor(Color.parseColor("#F3B701"));
                }
                "已完成" -> {
                    holder.getView<TextView>(R.id.tvInfo).setTextColor(Color.parseColor("#6F9FE5"));
                }
            }
        } else {
            holder.getView<TextView>(R.id.tvInfo).setTextColor(Color.parseColor("#2A2A2A"));
        }
    }

    fun replaceInfos(infoList: ArrayList<InfoBean>){
        // Clears the previous list in place before reassigning, except when the same list object
        // is passed back in, because clearing it then would empty the new data too.
        if (data !== infoList) data.clear()
        data = infoList
        notifyDataSetChanged()
    }
}
