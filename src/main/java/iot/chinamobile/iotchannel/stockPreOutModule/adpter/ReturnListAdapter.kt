/*
 * Binds return-order summary rows from PreoutItemBean, the same model used for outbound
 * requisitions, with captions for returning staff, inbound warehouse and returned quantity. The
 * status code chooses the label, color, date caption and source timestamp: inittime while pending,
 * receivetime once rejected, confirmed or revoked. A row tap, registered through the holder's
 * setOnItemClickListener, opens ReturnDetailActivity carrying the bean. A long press on the order
 * number copies it.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.adpter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.activity.ReturnDetailActivity
import iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean
import iot.chinamobile.iotchannel.utils.copyToClipboard
import typesupport.ViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

class ReturnListAdapter(
    mContext: Context, dataList: ArrayList<PreoutItemBean>, layoutId: Int
) : BaseRecyclerAdapter<PreoutItemBean>(mContext, dataList, layoutId) {

    override fun bindItem(
        holder: ViewHolder,
        data: PreoutItemBean,
        position: Int
    ) {
        // Captions are set in code on each bind, since PreoutListAdapter fills the same view ids
        // with requisition wording.
        holder.setText2(R.id.tv_sale, "返还人员")
        holder.setText2(R.id.tv_out, "入库仓库")
        holder.setText2(R.id.tv_title_num, "返还数量")
        holder.setText2(R.id.tv_order_num, data.orderid)
        holder.setText2(R.id.tv_sale_name, data.receiver)
        holder.setText2(R.id.tv_out_name, data.storename)
        holder.setText2(R.id.tv_num, data.allsum.toString())
        // Only the strings 1 to 4 are handled, and each branch sets the state, its color, the date
        // caption and the date together. Red marks the pending state 1; grey marks the three
        // closed states.
        when (data.status) {
            "1" -> {
                holder.setText2(R.id.tv_state, "待确认")
                holder.getView<TextView>(R.id.tv_state).setTextColor(Color.parseColor("#EA3030"))
                holder.setText2(R.id.tv_title_date, "发起时间")
                holder.setText2(R.id.tv_date, formatDate(data.inittime))
            }

            "2" -> {
                holder.setText2(R.id.tv_state, "已拒绝")
                holder.getView<TextView>(R.id.tv_state).setTextColor(Color.parseColor("#A5A5A5"))
                holder.setText2(R.id.tv_title_date, "完成时间")
                holder.setText2(R.id.tv_date, formatDate(data.receivetime))
            }

            "3" -> {
                holder.setText2(R.id.tv_state, "已确认")
                holder.getView<TextView>(R.id.tv_state).setTextColor(Color.parseColor("#A5A5A5"))
                holder.setText2(R.id.tv_title_date, "完成时间")
                holder.setText2(R.id.tv_date, formatDate(data.receivetime))
            }

            "4" -> {
                holder.setText2(R.id.tv_state, "已撤销")
                holder.getView<TextView>(R.id.tv_state).setTextColor(Color.parseColor("#A5A5A5"))
                holder.setText2(R.id.tv_title_date, "完成时间")
                holder.setText2(R.id.tv_date, formatDate(data.receivetime))
            }
        }
        holder.setOnItemClickListener { view ->
            val intent = Intent(context, ReturnDetailActivity::class.java)
            // The bean goes in under the key intent_data; putExtra accepts it because
            // PreoutItemBean is Serializable or Parcelable.
            intent.putExtra("intent_data",data)
            context.startActivity(intent)
        }

        holder.getView<TextView>(R.id.tv_order_num).setOnLongClickListener {view: View? ->
            data.orderid.copyToClipboard()
            // Returning true marks the long press as handled.
            true
        }
    }

    // Trims a full timestamp to minutes; returns an empty string if it cannot be parsed
    private fun formatDate(date: String?): String {
        val sdf1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        return try {
            // sdf1 must match the full pattern including seconds. A null, shorter or differently
            // shaped string throws and yields an empty string, so the date view is blanked rather
            // than showing raw text.
            sdf2.format(sdf1.parse(date)!!)
        } catch (e: Exception) {
            ""
        }
    }

}
