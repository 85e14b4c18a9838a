/*
 * Binds each transfer record (DataDetails) into a list row: fixed captions, order number, the two
 * parties and the quantity, then a status label, its colour and the date that fits that status.
 * Long-pressing the order number copies it to the clipboard, and tapping the row opens
 * BarterListDetailsActivity with the whole record attached. Dates arrive as "yyyy-MM-dd HH:mm:ss"
 * text and formatDate trims them to minutes before display.
 */
package iot.chinamobile.iotchannel.stationBarterModule.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stationBarterModule.activity.BarterListDetailsActivity
import iot.chinamobile.iotchannel.stationBarterModule.model.DataDetails
import iot.chinamobile.iotchannel.utils.copyToClipboard
import java.text.SimpleDateFormat
import java.util.Locale
import typesupport.ViewHolder

class BarterDetailAdapter(
    mContext: Context, dataList: ArrayList<DataDetails>, layoutResId: Int
) : BaseRecyclerAdapter<DataDetails>(mContext, dataList, layoutResId) {
    override fun bindItem(holder: ViewHolder, item: DataDetails, position: Int) {
        holder.setText2(R.id.tv_sale, "需求方")
        holder.setText2(R.id.tv_out, "出库方")
        holder.setText2(R.id.tv_title_num, "调货数量")

        holder.setText2(R.id.tv_order_num, item.dhid)
        holder.setText2(R.id.tv_sale_name, item.initiator)//申请人
        holder.setText2(R.id.tv_out_name, item.receiver)
        holder.setText2(R.id.tv_num, item.num.toString())

        // Status 1 shows the initiation time under a start caption, while statuses 2, 3 and 4 all
        // show receivetime under a completion caption. Any other value sets none of the state,
        // caption or date views.
        when (item.status) {
            1 -> {
                holder.setText2(R.id.tv_state, "待确认")
                holder.getView<TextView>(R.id.tv_state)
                    .setTextColor(Color.parseColor("#FF3C3C"))
                holder.setText2(R.id.tv_title_date, "发起时间")
                holder.setText2(R.id.tv_date, formatDate(item.inittime))
            }
            2 -> {
                holder.setText2(R.id.tv_state, "已拒绝")
                holder.getView<TextView>(R.id.tv_state)
                    .setTextColor(Color.parseColor("#A5A5A5"))
                holder.setText2(R.id.tv_title_date, "完成时间")
                holder.setText2(R.id.tv_date, formatDate(item.receivetime))
            }
            3 -> {
                holder.setText2(R.id.tv_state, "已确认")
                holder.getView<TextView>(R.id.tv_state)
                    .setTextColor(Color.parseColor("#A5A5A5"))
                holder.setText2(R.id.tv_title_date, "完成时间")
                holder.setText2(R.id.tv_date, formatDate(item.receivetime))
            }
            4 -> {
                holder.setText2(R.id.tv_state, "已撤销")
                holder.getView<TextView>(R.id.tv_state)
                    .setTextColor(Color.parseColor("#A5A5A5"))
                holder.setText2(R.id.tv_title_date, "完成时间")
                holder.setText2(R.id.tv_date, formatDate(item.receivetime))
            }
        }
        // Listeners are attached on every bind, so a reused row replaces the handlers left by its
        // previous item.
        holder.getView<TextView>(R.id.tv_order_num).setOnLongClickListener {
            copyOrderNumber(holder, it)
        }
        //设置item点击
        holder.setOnItemClickListener {
            openDetails(item, it)
        }
    }

    /**
     * Copies the text currently shown in the order-number view, which bindItem filled from
     * item.dhid. Returning true marks the long press as consumed, so it does not also fire a
     * click.
     */
    private fun copyOrderNumber(holder: ViewHolder, view: View): Boolean {
        holder.getView<TextView>(R.id.tv_order_num).text.toString().copyToClipboard()
        return true
    }


    private fun openDetails(item: DataDetails, view: View) {
        val intent = Intent(context, BarterListDetailsActivity::class.java)
        // The record travels under the key intent_data, so DataDetails must be a type that Intent
        // extras can carry.
        intent.putExtra("intent_data", item)
        context.startActivity(intent)
    }

    //将 yyyy-MM-dd HH:mm:ss 转换成 yyyy-MM-dd HH:mm
    private fun formatDate(date: String): String {
        // Input with seconds loses them, so a time of 08:30:15 is shown as 08:30.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val simpleDateFormat2 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        // Any parse failure, including text that does not match the pattern, yields an empty
        // string, so the row shows a blank date instead of throwing.
        val formatDate: String = try {
            simpleDateFormat2.format(simpleDateFormat.parse(date)!!)
        } catch (e: Exception) {
            ""
        }
        return formatDate
    }
}
