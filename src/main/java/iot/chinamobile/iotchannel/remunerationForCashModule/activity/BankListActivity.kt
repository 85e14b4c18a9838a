/*
 * Shows a paged, pull-to-refresh list of bank cards fetched ten at a time, and lets a card be
 * unbound or sends the user to AddBankActivity. start builds the refresh view and asks
 * smartRecyclerView to load; page results arrive in onLoad, which fills bankList, the list the
 * adapter renders. Deleting a card, or getting RESULT_OK back from AddBankActivity, reloads
 * through retryLoad. accountInfo comes from the launching intent and is forwarded to
 * AddBankActivity along with the current cards.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.model.AccountInfo
import iot.chinamobile.iotchannel.remunerationForCashModule.adapter.BankListAdapter
import iot.chinamobile.iotchannel.remunerationForCashModule.api.RewardManager
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankInfo
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankResponse
import iot.chinamobile.iotchannel.widget.DialogHelper
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import kotlinx.android.synthetic.main.activity_bank_list.*

/**
 * 我的银行列表
 */
class BankListActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener, BankListAdapter.BankListListener {
    private var refreshLayout: SwipeRefreshLayout? = null
    // Shared by reference with bankAdapter, so onLoad changes it in place; assigning a new list
    // here would leave the adapter showing the old one.
    private var bankList = arrayListOf<BankInfo>()
    private val bankAdapter by lazy { BankListAdapter(this, bankList, this) }
    private var accountInfo: AccountInfo? = null
    // Puts the swipe layout and its RecyclerView under smartRecyclerView, which switches between
    // loading, error and content views and shows bottom footers for loading more, failure and no
    // more data. A swipe calls retryLoad, the same call used on start and after a change.
    private fun initRefreshView() {
        val inflater = LayoutInflater.from(this)
        val root = inflater.inflate(R.layout.view_swiperefresh, null)
        refreshLayout = root.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout!!.setOnRefreshListener { smartRecyclerView!!.retryLoad() }
        val recyclerView = root.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.adapter = bankAdapter
        smartRecyclerView
                .setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                .setContentView(root, recyclerView)
                .setBottomLoadEnabled(true)
                .setOnLoadListener(this)
                .setBottomView(
                        R.layout.view_list_bottom_loading,
                        R.layout.view_list_bottom_error,
                        R.layout.view_list_bottom_no_more)
                .setupRecyclerView()
    }

    override fun initData() {
        // The extra must be present and must be an AccountInfo, because the non-null cast throws
        // otherwise.
        accountInfo = intent.getSerializableExtra("intent_data") as AccountInfo
    }

    override fun onLoad(page: Int) {
        RewardManager.rewardApi.getBankCardPage(page, 10)
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<BankResponse>() {
                    override fun showError(errorMsg: String) {
                        shortLongShow(errorMsg)
                        refreshLayout?.setRefreshing(false)
                        // The spinner is stopped on both paths; finishLoad on failure and
                        // finishPaging on success let smartRecyclerView settle that page's state.
                        smartRecyclerView.finishLoad(page)
                    }

                    override fun handleData(data: BankResponse) {
                        // A page-1 result replaces the list instead of appending, so a refresh
                        // does not duplicate cards; page 2 appends items 11 to 20 after the first
                        // ten.
                        if (page == 1) {
                            bankList.clear()
                        }
                        bankList.addAll(data.data)
                        refreshLayout?.setRefreshing(false)
                        smartRecyclerView.finishPaging(page)
                    }
                })
    }

    override fun initView() {
        tv_title.text = "我的银行卡"
        iv_back.setOnClickListener(this)
    }

    override fun layoutId(): Int = R.layout.activity_bank_list
    override fun start() {
        initRefreshView()
        refreshLayout?.setRefreshing(true)
        smartRecyclerView?.retryLoad()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
        }
    }

    override fun onItemClick(bean: BankInfo) {

        // The dialog reports the pressed button by its label, so the branches match on exact text
        // and any other label does nothing.
        DialogHelper().showBankOperateDialog(this, object : DialogHelper.OnCompleteListener {
            override fun onClickComplete(content: String?, btn: String?) {
                when (btn) {
                    "解绑银行卡" -> {
                        deleteBank(bean)
                    }
                    "修改提现银行卡" -> {
                        // Changing the card reuses the add flow; the chosen bean is not passed on.
                        onAddClick()
                    }
                }
            }
        }).show()
    }

    override fun onAddClick() {
        val intent = Intent(this, AddBankActivity::class.java)
        // Sends the current cards and accountInfo's isOrigin() result, which is null when
        // accountInfo is unset; request code 291 is the one onActivityResult matches.
        intent.putExtra("list", bankList)
        intent.putExtra("intent_data", accountInfo?.isOrigin())
        startActivityForResult(intent, 291)
    }

    private fun deleteBank(bean: BankInfo) {
        showLoadingDialog("删除中", true)
        RewardManager.rewardApi.deleteBankCard(bean.bankId)
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<Boolean>() {
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortLongShow(errorMsg)
                    }

                    override fun handleData(data: Boolean) {
                        hideLoadingDialog()
                        if (data) {
                            smartRecyclerView.retryLoad()
                        } else {
                            shortLongShow("删除失败")
                        }

                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            291 -> {
                // Only RESULT_OK reloads, so backing out of AddBankActivity leaves the list as it
                // was.
                if (resultCode == Activity.RESULT_OK) {
                    smartRecyclerView.retryLoad()
                }
            }
        }
    }

}
