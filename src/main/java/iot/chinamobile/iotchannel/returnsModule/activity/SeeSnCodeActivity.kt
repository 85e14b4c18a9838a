/*
 * Shows two read-only lists of serial codes for an exchange, taken from the launching intent: old
 * serials of exchange way 1 and new codes as plain strings. initData fills both lists, and
 * initView then reads their sizes for the counters and hands them to two adapters, so initData has
 * to run first. In both lists a long press on a code passes that row's shown text to copyText.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import typesupport.ViewHolder

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.model.SerialNo
import iot.chinamobile.iotchannel.utils.copyText

class SeeSnCodeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds only the old serials kept by the filter in initData; it stays empty when the extra
     * list is empty.
     */
    private var oldSerials: ArrayList<SerialNo> = ArrayList()
    private var newCodes: ArrayList<String> = ArrayList()

    override fun layoutId(): Int {
        return R.layout.activity_see_sn_code
    }

    override fun initData() {
        // The "old_code" extra must be a serialized ArrayList of SerialNo; the unchecked cast
        // assumes it is present and of that type.
        val codes = intent.getSerializableExtra("old_code") as ArrayList<SerialNo>
        if (codes.isNotEmpty()) {
            //只保留 exchangeWay 为 1 的串码
            oldSerials.addAll(codes.filter { it.exchangeWay == 1 })
        }
        newCodes = intent.getStringArrayListExtra("NEW_code")
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_action_title).text = "查看串码"
        findViewById<TextView>(R.id.tv_old_sn_count).text = oldSerials.size.toString()
        findViewById<TextView>(R.id.tv_new_sn_count).text = newCodes.size.toString()
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        // reverseLayout is true, so position 0 is drawn at the bottom and the row numbered 1 sits
        // lowest.
        findViewById<RecyclerView>(R.id.rv_old_sn).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        findViewById<RecyclerView>(R.id.rv_old_sn).adapter =
            object : BaseRecyclerAdapter<SerialNo>(this, oldSerials, R.layout.layout_check_sn_item) {
                override fun bindItem(holder: ViewHolder, data: SerialNo, position: Int) {
                    holder.setText2(R.id.tv_sn_code, data.serialNo)
                    holder.setText2(R.id.tv_serial_number, (position + 1).toString())
                    // Only the exact sign "1" gives the first status label; "0", "" or any other
                    // value gives the second.
                    holder.setText2(R.id.tv_good_status, if (data.goodsStatusSign.isNotEmpty() && data.goodsStatusSign == "1") "良品" else "坏货")
                    holder.getView<TextView>(R.id.tv_sn_code).setOnLongClickListener {
                        holder.getView<TextView>(R.id.tv_sn_code).text.toString().copyText()
                        true
                    }
                }
            }

        // Same reversed layout as the old list, so new codes also count upward from the bottom.
        findViewById<RecyclerView>(R.id.rv_new_sn).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        findViewById<RecyclerView>(R.id.rv_new_sn).adapter =
                object : BaseRecyclerAdapter<String>(this, newCodes, R.layout.layout_look_sn_item) {
                    override fun bindItem(holder: ViewHolder, data: String, position: Int) {
                        holder.setText2(R.id.tv_sn, data)
                        holder.setText2(R.id.tv_index, (position + 1).toString())
                        val view = holder.getView<TextView>(R.id.tv_sn)
                        view.setOnLongClickListener {
                            val clipboard =
                                (getSystemService(Context.CLIPBOARD_SERVICE)) as ClipboardManager
                            // The copied text is read back from this row's own view, so the value
                            // copied is the one on the row that was long-pressed.
                            view.text.toString().copyText()
                            true
                        }
                    }
                }
    }

    override fun start() {}
    /**
     * Only the back icon is registered with this listener, so any other view id falls through and
     * does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }

        }
    }
}
