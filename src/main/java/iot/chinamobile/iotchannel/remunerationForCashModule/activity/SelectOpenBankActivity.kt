/*
 * Fetches the list of opening banks once the screen starts and shows it in a linear RecyclerView.
 * initView attaches the lazily built adapter, and start calls loadBankList. That method shows a
 * loading dialog, requests getBankList, and on success replaces the contents of bankList and
 * refreshes the adapter. On error it only shows the message.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationForCashModule.adapter.BankOpenAdapter
import iot.chinamobile.iotchannel.remunerationForCashModule.api.RewardManager
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankOpen

class SelectOpenBankActivity : BaseActivity(), View.OnClickListener {

    private var bankList = arrayListOf<BankOpen>()

    /**
     * Created on first use in setupRecyclerView and bound to bankList. loadBankList therefore
     * refills that same list rather than assigning a new one.
     */
    private val adapter by lazy {
        BankOpenAdapter(
            this,
            bankList,
            R.layout.item_bank_select
        )
    }

    override fun layoutId(): Int {
        return R.layout.activity_select_open_bank
    }

    override fun start() {
        loadBankList()
    }


    override fun initData() {
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_action_name).text = "选择开户行"
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
        }
    }

    override fun initView() {
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_bank_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_bank_list).adapter = adapter
    }

    private fun loadBankList() {
        // The dialog is hidden in both the success and the error callback.
        showLoadingDialog("查询中", true)
        RewardManager.rewardApi.getBankList()
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ArrayList<BankOpen>>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }

                override fun handleData(data: ArrayList<BankOpen>) {
                    hideLoadingDialog()
                    // Clearing before addAll keeps a repeated load from duplicating banks.
                    bankList.clear()
                    bankList.addAll(data)
                    adapter.notifyDataSetChanged()
                }
            })
    }
}
