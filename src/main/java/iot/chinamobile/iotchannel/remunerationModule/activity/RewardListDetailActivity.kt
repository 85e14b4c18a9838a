/*
 * Shows the remuneration detail of one sub-order. The RewardListBean passed under "intent_data"
 * supplies the subOrderId. start builds the list and then fetches the order detail, and the
 * response is stored and bound to the header views and the item list. The settlement status code
 * decides the amount text, the status image, the total shown and whether the period row opens
 * SettlePeriodActivity.
 */
package iot.chinamobile.iotchannel.remunerationModule.activity

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.adapter.RewardGoodsAdapter
import iot.chinamobile.iotchannel.remunerationModule.api.RemunerationManager
import iot.chinamobile.iotchannel.remunerationModule.model.RewardDataBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardOrderDetailBean
import kotlinx.android.synthetic.main.activity_reward_list_detail.*
import reward.MoneyFormatter
import reward.OrderNavigator
import reward.RewardDataMapper

class RewardListDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Backing list handed to RewardGoodsAdapter; it is cleared and refilled in place and never
     * reassigned, so the adapter keeps seeing the same instance.
     */
    private val dataList = ArrayList<RewardDataBean>()
    private var adapter: RewardGoodsAdapter? = null

    /**
     * Stays null until the fetch succeeds, so an order number click before then passes null on.
     */
    private var orderDetail: RewardOrderDetailBean? = null /* 订单详情 */

    private fun bindOrderDetail(data: RewardOrderDetailBean) = with(data) {
        tv_order_num.text = data.subOrderId
        channelText.text = data.getOrderChannelStr()
        // with(data) lets orderSettlementStatus and totalNum resolve on the response. Codes "00"
        // to "03" mean protection period, under review, review complete and not passed. Any other
        // code matches no branch and leaves these views as they were.
        when (orderSettlementStatus) {
            "00" -> {
                amountText.text = "——"
                /* 保护期 */
                statusImage.setImageResource(R.mipmap.icon_reward_protect)
                bindTotalRemuneration(data)
            }
            "01" -> {
                amountText.text = "——"
                /* 审核中 */
                statusImage.setImageResource(R.mipmap.icon_reward_shenhezhong)
                bindTotalRemuneration(data)
            }
            "02" -> {
                // Only the completed status shows the quantity, adds a right arrow and makes the
                // period row clickable; no other code sets that listener.
                amountText.text = totalNum.toString()
                ll_period.setOnClickListener(this@RewardListDetailActivity)
                val rightDrawable = ContextCompat.getDrawable(this@RewardListDetailActivity, R.mipmap.icon_arrow_right_grey)
                amountText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null)
                /* 审核完成 */
                statusImage.setImageResource(R.mipmap.icon_reward_complete)
                bindTotalRemuneration(data)
            }
            "03" -> {
                amountText.text = "——"
                /* 未通过 */
                statusImage.setImageResource(R.mipmap.icon_reward_butonguo)
                // A rejected order shows a fixed zero total and does not go through
                // bindTotalRemuneration.
                totalRemunerationText.text = "0.00"
            }
        }

        /* 详情 */
        if (data.orderItems != null && data.orderItems.size > 0) {
            // A null or empty orderItems skips this block, so the list keeps what it showed
            // before. The second argument is true only for the rejected status "03".
            dataList.clear()
            dataList.addAll(RewardDataMapper.buildDetailRewardList(data.orderItems, orderSettlementStatus == "03"))
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Formats the first non-empty of factOrderTotalRemunation and orderTotalRemunation, else "0".
     * For example, an empty actual total with an order total of "12.5" shows formatMoney("12.5").
     */
    private fun bindTotalRemuneration(data: RewardOrderDetailBean) {
        /* 实际订单总酬金factOrderTotalRemunation  订单总酬金orderTotalRemunation */
        if (!StringUtil.isEmpty(data.factOrderTotalRemunation)) {
            totalRemunerationText.text = MoneyFormatter.formatMoney(data.factOrderTotalRemunation)
        } else if (!StringUtil.isEmpty(data.orderTotalRemunation)) {
            totalRemunerationText.text = MoneyFormatter.formatMoney(data.orderTotalRemunation)
        } else {
            totalRemunerationText.text = MoneyFormatter.formatMoney("0")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.tv_order_num -> OrderNavigator.openOrderDetail(this@RewardListDetailActivity, orderDetail)
            R.id.ll_period -> {
                if (this@RewardListDetailActivity.listBean == null) {
                    this@RewardListDetailActivity.shortLongShow("数据有误，请稍后重试")
                } else {
                    val intent = Intent(this@RewardListDetailActivity, SettlePeriodActivity::class.java)
                    // Forwards the same bean under the same key, so SettlePeriodActivity reads it
                    // the way this screen did.
                    intent.putExtra("intent_data", this@RewardListDetailActivity.listBean)
                    this@RewardListDetailActivity.startActivity(intent)
                }
            }

        }
    }

    private var listBean: RewardListBean? = null
    override fun initData() {
        // The extra must be present, because casting a null result to the non-nullable
        // RewardListBean throws.
        listBean = intent.getSerializableExtra("intent_data") as RewardListBean
        iv_action_back.setOnClickListener(this)
        tv_order_num.setOnClickListener(this)
    }

    override fun start() {
        // The adapter is created before the request is sent, and the fetch runs only when listBean
        // is non-null.
        setupRecyclerView()
        listBean?.let { loadOrderDetail(it.subOrderId) }
    }

    override fun initView() {
        tv_title.text = "酬金详情"
    }

    override fun layoutId(): Int {
        return R.layout.activity_reward_list_detail
    }

    /**
     * 配置 RecyclerView
     */
    private fun setupRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RewardGoodsAdapter(this@RewardListDetailActivity, dataList, R.layout.item_reward_detail)
        recyclerView.setAdapter(adapter)
    }

    /**
     * 查询订单详情
     */
    private fun loadOrderDetail(subOrderId: String) {
        showLoadingDialog("查询中", true)
        RemunerationManager.remunerationApi.fetchOrderDetail(subOrderId)
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<RewardOrderDetailBean>() {
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        this@RewardListDetailActivity.shortLongShow(errorMsg)
                    }

                    override fun handleData(data: RewardOrderDetailBean) {
                        hideLoadingDialog()
                        // Stored before binding, so the order number click can open the fetched
                        // detail.
                        orderDetail = data
                        bindOrderDetail(data)
                    }
                })
    }

}
