/*
 * Lists the serial codes passed in the "intent_data" string-array extra, with their count in the
 * header and a one-based index on each row. Long-pressing a code copies it to the clipboard, and
 * the back arrow leaves the screen.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.utils.copyToClipboard
import typesupport.ViewHolder

class SnLookActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int {
        return R.layout.activity_look_sn_list
    }

    override fun start() {
    }

    /**
     * Stays empty when the extra is missing, so the count shows 0 and the list has no rows.
     */
    private var snList: ArrayList<String> = ArrayList()

    override fun initData() {
        intent.getStringArrayListExtra("intent_data")?.let {
            snList = it
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_action_bar_title).text = "查看串码"
        findViewById<TextView>(R.id.tv_sn_number).text = snList.size.toString()
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)

        // The third argument turns on reverse layout, so the first code, numbered 1, is drawn at
        // the bottom and later codes stack above it.
        findViewById<RecyclerView>(R.id.rv_sn).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        findViewById<RecyclerView>(R.id.rv_sn).adapter = object : BaseRecyclerAdapter<String>(this, snList, R.layout.layout_look_sn_item) {
            override fun bindItem(holder: ViewHolder, data: String, position: Int) {
                holder.setText(R.id.tv_sn, data)
                // Adapter positions start at 0, so position 0 is shown as 1.
                holder.setText(R.id.tv_index, (position + 1).toString())
                (holder.getView(R.id.tv_sn) as TextView).setOnLongClickListener {
                    // This copies the serial code of the row that was long-pressed.
                    data.copyToClipboard()
                    // Returning true consumes the long press, so no click event follows it.
                    true
                }
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
        }
    }
}
