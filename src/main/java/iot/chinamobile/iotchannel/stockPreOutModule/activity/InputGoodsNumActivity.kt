/*
 * Lets the user enter a count for each SKU received from the previous screen, then forwards the
 * employee and the counted list to BatchApplyActivity. initData reads both extras and registers
 * for EventBus events. initView sets the title from the employee's mangerStyle and wires the back
 * and next buttons. start builds the SkuCountAdapter over the received goods. The next button
 * refuses to continue until the adapter reports every count set, and a MessageEvent with value 2
 * closes the screen.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.base.BaseActivity
import app.state.MessageEvent
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.SkuCountAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.SkuBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InputGoodsNumActivity : BaseActivity(), View.OnClickListener {
    private var employee: EmployeeBean? = null
    /**
     * Received as the "Goods" extra; the adapter is built over it, and the adapter's dataList is
     * what the next screen receives.
     */
    private var goods: ArrayList<SkuBean>? = null
    private var adapter: SkuCountAdapter? = null

    /**
     * When goods is null no adapter is created, so adapter stays null.
     */
    private fun initRecyclerView() {
        goods?.let {
            adapter = SkuCountAdapter(this, it, R.layout.item_batch_goods)
            findViewById<RecyclerView>(R.id.rv_goods).let { recyclerView ->
                recyclerView.adapter = adapter
                recyclerView.layoutManager = LinearLayoutManager(this)
            }
        }
    }

    override fun layoutId() = R.layout.activity_input_goods_num

    override fun initData() {
        // Paired with the unregister in onDestroy so the bus drops this activity when it is
        // destroyed.
        EventBus.getDefault().register(this)
        // Both extras are required: the non-null casts fail when either one is missing.
        employee = intent.getSerializableExtra("intent_data") as EmployeeBean
        goods = intent.getSerializableExtra("Goods") as ArrayList<SkuBean>
    }

    override fun initView() {
        // The title is picked by comparing mangerStyle against the three BatchGoodsActivity style
        // constants. A null style or any other value keeps the title from the layout.
        employee?.let { employee ->
            employee.mangerStyle?.let { style ->
                when {
                    style == BatchGoodsActivity.styleClaim -> findViewById<TextView>(R.id.tv_title).text = "录入领用数量"
                    style == BatchGoodsActivity.styleReturn -> findViewById<TextView>(R.id.tv_title).text = "录入返还数量"
                    style == BatchGoodsActivity.styleTransfer -> findViewById<TextView>(R.id.tv_title).text = "录入调货数量"
                }
            }
        }

        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (v.id) {
                R.id.iv_action_back -> onBackPressed()
                R.id.tv_next -> {
                    // Continuing is blocked until the adapter reports every count set. The
                    // reminder toast follows the same style-to-wording mapping as the title, and
                    // the return stops the navigation below.
                    if (!adapter!!.allCountsSet()) {
                        employee?.let { employee ->
                            employee.mangerStyle?.let { style ->
                                when {
                                    style == BatchGoodsActivity.styleClaim -> shortLongShow("请录入领用数量")
                                    style == BatchGoodsActivity.styleReturn -> shortLongShow("请录入返还数量")
                                    style == BatchGoodsActivity.styleTransfer -> shortLongShow("请录入调货数量")
                                }
                            }
                        }
                        return
                    }
                    // Reuses the same extra keys this screen reads, carrying the employee plus the
                    // adapter's counted list.
                    var intent = Intent(this, BatchApplyActivity::class.java)
                    intent.putExtra("intent_data", employee)
                    intent.putExtra("Goods", adapter?.dataList)
                    startActivity(intent)
                }
            }
        }
    }

    override fun start() {
        initRecyclerView()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Delivered on the main thread. Only an event whose value is 2 finishes this screen; a null
     * event or any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent?) {
        event?.let {
            when (it.value) {
                2 -> finish()
            }
        }
    }
}
