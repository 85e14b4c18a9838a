/*
 * Binds each order in bindItem: fixed labels, then the order fields, then the status through
 * showState. showState picks the state text, its colour, the date label and which timestamp to
 * show. formatDate shortens that timestamp. Both date formats are made anew on every call, so rows
 * share no formatter.
 */
package iot.chinamobile.iotchannel.stationBarterModule.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stationBarterModule.activity.BarterListDetailsActivity
import iot.chinamobile.iotchannel.stationBarterModule.model.DataDetails
import iot.chinamobile.iotchannel.utils.copyToClipboard
import java.text.SimpleDateFormat
import java.util.Locale
import typesupport.ViewHolder

/**
 * Rows of station transfer orders found by BarterSearchActivity: order number, requester, the
 * side that ships, quantity, state and the time that fits the state. A tap opens the order's
 * details; a long press on the order number copies it.
 */
class BarterListAdapter(
    mContext: Context, dataList: ArrayList<DataDetails>, layoutResId: Int
) : BaseRecyclerAdapter<DataDetails>(mContext, dataList, layoutResId) {

    override fun bindItem(holder: ViewHolder, data: DataDetails, position: Int) {
        holder.setText2(R.id.tv_sale, "需求方")
        holder.setText2(R.id.tv_out, "出库方")
        holder.setText2(R.id.tv_title_num, "调货数量")

        holder.setText2(R.id.tv_order_num, data.dhid)
        holder.setText2(R.id.tv_sale_name, data.initiator)
        holder.setText2(R.id.tv_out_name, data.receiver)
        holder.setText2(R.id.tv_num, data.num.toString())

        // Status 1 shows the start time, and 2, 3 and 4 show the finish time. Any other value
        // binds none of the state, date title or date views.
        when (data.status) {
            1 -> showState(holder, "待确认", "#FF3C3C", "发起时间", data.inittime)
            2 -> showState(holder, "已拒绝", "#A5A5A5", "完成时间", data.receivetime)
            3 -> showState(holder, "已确认", "#A5A5A5", "完成时间", data.receivetime)
            4 -> showState(holder, "已撤销", "#A5A5A5", "完成时间", data.receivetime)
        }
        holder.getView<TextView>(R.id.tv_order_num).setOnLongClickListener {
            // Copies the text the view shows, which is the dhid set above.
            holder.getView<TextView>(R.id.tv_order_num).text.toString().copyToClipboard()
            true
        }
        // Hands the whole order object to the details screen under "intent_data", not just its
        // number.
        holder.setOnItemClickListener {
            val intent = Intent(context, BarterListDetailsActivity::class.java)
            intent.putExtra("intent_data", data)
            context.startActivity(intent)
        }
    }

    private fun showState(holder: ViewHolder, state: String, color: String, dateTitle: String, date: String) {
        holder.setText2(R.id.tv_state, state)
        // parseColor takes the #RRGGBB strings passed in, so red marks orders waiting for
        // confirmation and grey marks the finished ones.
        holder.getView<TextView>(R.id.tv_state).setTextColor(Color.parseColor(color))
        holder.setText2(R.id.tv_title_date, dateTitle)
        holder.setText2(R.id.tv_date, formatDate(date))
    }

    // yyyy-MM-dd HH:mm:ss -> yyyy-MM-dd HH:mm; text that does not parse shows as ""
    private fun formatDate(date: String): String {
        val source = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val target = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        return try {
            // The seconds are cut off, not rounded, so 14:30:59 shows as 14:30. Null, empty or odd
            // text lands in the catch.
            target.format(source.parse(date)!!)
        } catch (e: Exception) {
            ""
        }
    }
}
