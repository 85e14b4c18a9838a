/*
 * Shows the settlement periods of one reward order: it reads the RewardListBean passed under
 * "intent_data", then requests that order's month details by subOrderId. start builds the adapter
 * over monthDetails first, and then loads. On success the list contents are replaced and the
 * adapter is told to redraw; on failure the error message is shown.
 */
package iot.chinamobile.iotchannel.remunerationModule.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.adapter.RewardMonthAdapter
import iot.chinamobile.iotchannel.remunerationModule.api.RemunerationManager
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardMonthDetailBean

import kotlinx.android.synthetic.main.activity_settle_period.*

class SettlePeriodActivity : BaseActivity(), View.OnClickListener{

    // Holds the bean passed in under "intent_data" by the caller, for example the detail flow
    // reached from RewardSearchActivity.
    private var rewardBean: RewardListBean? = null
    private var adapter: RewardMonthAdapter? = null
    // Backing list shared with the adapter and filled in place by loadOrderDetails.
    private val monthDetails = ArrayList<RewardMonthDetailBean>()

    override fun initData() {
        rewardBean = getIntent().getSerializableExtra("intent_data") as RewardListBean
        iv_action_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
        }
    }

    override fun start() {
        // The adapter is created before the request, so the notify in handleData reaches a bound
        // adapter.
        initAdapter()
        if(rewardBean != null)
            loadOrderDetails(rewardBean!!.subOrderId)
    }

    private fun loadOrderDetails(orderId: String) {
        // Shows the dialog with "查询中", which means querying; both callbacks hide it again.
        showLoadingDialog("查询中",true)
        RemunerationManager.remunerationApi.fetchMonthDetail(orderId)
                .compose(IoMainScheduler())
                .subscribe(object : ListResponseObserver<RewardMonthDetailBean>() {
                    override fun handleData(data: ArrayList<RewardMonthDetailBean>) {
                        hideLoadingDialog()
                        // Clears before adding, so each load replaces the list instead of growing
                        // it.
                        monthDetails.clear()
                        monthDetails.addAll(data)
                        adapter?.notifyDataSetChanged()
                    }

                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortLongShow(errorMsg)
                    }
                })
    }

    private fun initAdapter() {
        adapter = RewardMonthAdapter(this,monthDetails,R.layout.item_period_list, "")
        recyclerView.adapter = adapter
        // Sets a vertical linear layout manager, so the periods are shown one per row.
        recyclerView.layoutManager = LinearLayoutManager(this)
    }


    override fun initView() {
        tv_action_title.setText("结算期次")
    }

    override fun layoutId(): Int {
        return R.layout.activity_settle_period
    }
}
