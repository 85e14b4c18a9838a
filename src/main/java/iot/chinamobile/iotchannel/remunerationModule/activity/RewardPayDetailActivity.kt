/*
 * Shows the reward details of one sub-order passed in as a RewardListBean: its id, a channel
 * label, the reward amount, the item count and a per-period list. initData reads the intent
 * extras. Then start builds the adapter and, when a bean is present, sends two independent
 * requests keyed by subOrderId. One request refills the period list in place; the other fills the
 * amount fields and caches the order detail. Clicks go back, open the order detail page or open
 * the reward money page.
 */
package iot.chinamobile.iotchannel.remunerationModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.adapter.RewardMonthAdapter
import iot.chinamobile.iotchannel.remunerationModule.api.RemunerationManager
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardMonthDetailBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardOrderDetailBean
import iot.chinamobile.iotchannel.widget.MyRecyclerView
import reward.MoneyFormatter
import reward.OrderNavigator

class RewardPayDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Sub-order handed over under "intent_data". While it is null, start only builds the adapter
     * and the reward click refuses to navigate.
     */
    private var listBean: RewardListBean? = null
    /**
     * Stays null until loadOrderDetail succeeds, so a click on the order number before then
     * forwards null.
     */
    private var orderDetail: RewardOrderDetailBean? = null
    /**
     * Shared by reference with the adapter, so it is refilled in place rather than replaced.
     */
    private val rewardMonthDetails = ArrayList<RewardMonthDetailBean>()
    private var adapter: RewardMonthAdapter? = null
    /**
     * Empty unless the "Date" extra is supplied; RewardPayListActivity sends its month there. It
     * is read only when initAdapter builds the adapter, so later changes do not reach the adapter.
     */
    private var date: String = ""

    private fun initAdapter() {
        adapter = RewardMonthAdapter(this, rewardMonthDetails, R.layout.item_period_list, date)
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
    }

    private fun loadRewardMonthDetails(orderId: String) {
        // Both callbacks below close this dialog, and loadOrderDetail's error callback also closes
        // it.
        showLoadingDialog("查询中", true)
        RemunerationManager.remunerationApi.fetchMonthDetail(orderId)
            .compose(IoMainScheduler())
            .subscribe(object : ListResponseObserver<RewardMonthDetailBean>() {

                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun handleData(data: ArrayList<RewardMonthDetailBean>) {
                    hideLoadingDialog()
                    // Clear then addAll keeps the same list instance the adapter holds, and the
                    // full notify redraws every row.
                    rewardMonthDetails.clear()
                    rewardMonthDetails.addAll(data)
                    adapter?.notifyDataSetChanged()
                }
            })
    }

    override fun initData() {
        listBean = intent.getSerializableExtra("intent_data") as RewardListBean
        date = intent.getStringExtra("Date") ?: date
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_order_num).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_reward).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.tv_order_num -> {
                OrderNavigator.openOrderDetail(this, orderDetail)
            }
            R.id.ll_reward -> {
                // Guards the hand-off to RewardMoneyActivity, which receives the same bean under
                // the same "intent_data" key.
                if (listBean == null) {
                    shortLongShow("数据有误，请稍后重试")
                    return
                }
                val intent = Intent(this, RewardMoneyActivity::class.java)
                intent.putExtra("intent_data", listBean)
                startActivity(intent)
            }
            else -> {

            }
        }
    }

    override fun start() {
        initAdapter()
        listBean?.let {
            // Both requests use the sub-order id and run independently; neither waits for the
            // other.
            loadRewardMonthDetails(it.subOrderId)
            loadOrderDetail(it.subOrderId)
            findViewById<TextView>(R.id.tv_order_num).text = it.subOrderId
            // Maps the channel code to a label. The codes match the filter list in
            // RewardPayListActivity, and any other code leaves the view's existing text unchanged.
            when (it.orderChannel) {
                "10" -> {
                    findViewById<TextView>(R.id.tv_order_channel).text = "门店"
                }
                "20" -> {
                    findViewById<TextView>(R.id.tv_order_channel).text = "随销"
                }
                "40" -> {
                    findViewById<TextView>(R.id.tv_order_channel).text = "码店"
                }
                "45" -> {
                    findViewById<TextView>(R.id.tv_order_channel).text = "移动代售"
                }
            }
        }
    }

    private fun loadOrderDetail(orderId: String,) {
        RemunerationManager.remunerationApi.fetchOrderDetail(orderId)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<RewardOrderDetailBean>() {

                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                }

                override fun handleData(data: RewardOrderDetailBean) {
                    // Prefers factOrderTotalRemunation, falls back to orderTotalRemunation, then
                    // to a literal "0.00". For example, an empty first field and a non-empty
                    // second field show the formatted second value.
                    if (!StringUtil.isEmpty(data.factOrderTotalRemunation)) {
                        findViewById<TextView>(R.id.tvRewardAmount).text = MoneyFormatter.formatAmount(data.factOrderTotalRemunation)
                    } else if (!StringUtil.isEmpty(data.orderTotalRemunation)) {
                        findViewById<TextView>(R.id.tvRewardAmount).text = MoneyFormatter.formatAmount(data.orderTotalRemunation)
                    } else {
                        findViewById<TextView>(R.id.tvRewardAmount).text = "0.00"
                    }
                    findViewById<TextView>(R.id.tvTotalNum).text = data.totalNum.toString()
                    // Cached last so the order-number click can pass the loaded detail on.
                    orderDetail = data
                }
            })
    }


    override fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = "酬金详情"
    }

    override fun layoutId(): Int {
        return R.layout.activity_reward_pay_detail
    }
}
