/*
 * Binds release notice rows, showing a reformatted creation time, the author, and a prefixed title
 * styled by read state, and opens the detail screen for the tapped notice.
 */
package iot.chinamobile.iotchannel.releaseModule.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.releaseModule.activity.ReleaseDetailActivity
import iot.chinamobile.iotchannel.releaseModule.model.ReleaseInfo
import java.text.SimpleDateFormat
import java.util.Locale
import typesupport.ViewHolder

class ReleaseNoticeAdapter(mContext: Context, mData: ArrayList<ReleaseInfo>, mLayoutId: Int) :
    BaseRecyclerAdapter<ReleaseInfo>(mContext, mData, mLayoutId) {
    override fun bindItem(holder: ViewHolder, data: ReleaseInfo, position: Int) {
        // createTime has its T separator swapped for a space, then is parsed and printed with the
        // same pattern. Any parse failure, including a null result hitting the !!, leaves the time
        // empty.
        val format = SimpleDateFormat("yyyy-MM-dd HH:ss", Locale.CHINA)
        val time = try {
            format.format(
                format.parse(
                    data.createTime.replace("T", " ")
                )!!
            )
        } catch (e: Exception) {
            ""
        }
        holder.setText2(R.id.tvTime, time)
        holder.setText2(R.id.tvMsgAuthor, data.creatorName)
        val title = "【发版通知】" + data.title
        // Read notices get a light grey title with a read suffix, and unread ones get near-black
        // text. Both branches set the color because recycled views keep the previous one.
        if (data.read) {
            holder.getView<TextView>(R.id.tvMsgTitle).setTextColor(Color.rgb(189, 189, 189))
            holder.setText2(R.id.tvMsgTitle, title + "(" + "已读" + ")")
        } else {
            holder.getView<TextView>(R.id.tvMsgTitle).setTextColor(Color.rgb(31, 31, 31))
            holder.setText2(R.id.tvMsgTitle, title)
        }

        holder.setOnItemClickListener {
            // The whole ReleaseInfo goes into the extra under intent_data, so it must stay
            // Serializable or Parcelable for putExtra to accept it.
            context.startActivity(
                Intent(context, ReleaseDetailActivity::class.java).putExtra("intent_data", data)
            )
        }
    }
}
