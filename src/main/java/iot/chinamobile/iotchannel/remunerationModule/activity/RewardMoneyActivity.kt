/*
 * Fetches the order detail for the sub-order passed in the RewardListBean extra and shows only its
 * item list, with no header binding. start sends the request first and then creates the adapter.
 * The response refills the shared dataList and refreshes the adapter through a null-checked
 * reference.
 */
package iot.chinamobile.iotchannel.remunerationModule.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.adapter.RewardGoodsAdapter
import iot.chinamobile.iotchannel.remunerationModule.api.RemunerationManager
import iot.chinamobile.iotchannel.remunerationModule.model.RewardDataBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardOrderDetailBean
import kotlinx.android.synthetic.main.activity_reward_money.*
import reward.RewardDataMapper

class RewardMoneyActivity : BaseActivity(), View.OnClickListener {
    /**
     * Shared with RewardGoodsAdapter and refilled in place on each response.
     */
    private val dataList = ArrayList<RewardDataBean>()
    private var adapter: RewardGoodsAdapter? = null
    private var listBean: RewardListBean? = null

    /**
     * 配置 RecyclerView
     */
    private fun setupRecyclerView() {
        moneyRecyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RewardGoodsAdapter(this@RewardMoneyActivity, dataList, R.layout.item_reward_detail)
        moneyRecyclerView.setAdapter(adapter)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
        }
    }

    /**
     * 查询订单详情
     */
    private fun loadOrderDetail(subOrderId: String) {
        // Both callbacks hide this dialog before doing anything else, so it closes on success and
        // on error.
        showLoadingDialog("查询中", true)
        RemunerationManager.remunerationApi.fetchOrderDetail(subOrderId)
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<RewardOrderDetailBean>() {
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        this@RewardMoneyActivity.shortLongShow(errorMsg)
                    }

                    override fun handleData(data: RewardOrderDetailBean) {
                        hideLoadingDialog()
                        // Only a non-empty orderItems replaces the list. The false flag is the one
                        // RewardListDetailActivity sets to true only for status "03".
                        if (data.orderItems != null && data.orderItems.size > 0) {
                            dataList.clear()
                            dataList.addAll(RewardDataMapper.buildDetailRewardList(data.orderItems, false))
                            adapter?.notifyDataSetChanged()
                        }
                    }
                })
    }

    override fun initData() {
        // Throws if the extra is missing, because the cast target is non-nullable.
        listBean = intent.getSerializableExtra("intent_data") as RewardListBean
        iv_action_back.setOnClickListener(this)
    }

    override fun start() {
        // The request goes out before setupRecyclerView runs; handleData uses adapter?. and so
        // refreshes only once the adapter exists.
        listBean?.let { loadOrderDetail(it.subOrderId) }
        setupRecyclerView()
    }

    override fun initView() {
        tv_title.text = "酬金详情"
    }

    override fun layoutId(): Int {
        return R.layout.activity_reward_money
    }
}
