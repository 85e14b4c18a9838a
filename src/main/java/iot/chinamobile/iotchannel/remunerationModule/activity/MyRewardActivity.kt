/*
 * Shows a remuneration summary screen: it builds the sales-channel filter options and three
 * summary rows, then requests the totals for the selected channel. The totals go into the header
 * amount and into the first two rows. A new channel, picked from the popup or handed back by a
 * child screen, triggers a reload only when it differs from the current one. Clicking a row opens
 * RewardListActivity with that row and the current channel. That screen returns its own channel
 * selection through onActivityResult.
 */
package iot.chinamobile.iotchannel.remunerationModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.adapter.RewardCountAdapter
import iot.chinamobile.iotchannel.remunerationModule.api.RemunerationManager
import iot.chinamobile.iotchannel.remunerationModule.model.RewardCount
import iot.chinamobile.iotchannel.remunerationModule.model.RewardCountBean
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import iot.chinamobile.iotchannel.widget.SpinnerPopupHelper
import kotlinx.android.synthetic.main.activity_my_reward.*
import reward.MoneyFormatter

class MyRewardActivity : BaseActivity(), View.OnClickListener, SpinnerPopupHelper.SysCodeClickListener,
    RewardCountAdapter.RewardCountItemListener {
    /**
     * Summary rows. handleData updates rows 0 and 1 by position, so the order of the adds in
     * initData decides which total lands in which row.
     */
    private var rewardCounts: ArrayList<RewardCountBean> = ArrayList()
    private var sysCodes: ArrayList<SysCode> = ArrayList()
    private var selectPopup: SpinnerPopupHelper? = null
    private var rewardAdapter: RewardCountAdapter? = null
    /**
     * Starts as the "all" entry with an empty code, so the first request from start sends an empty
     * orderChannel.
     */
    private var selectedSysCode: SysCode = SysCode("", "全部")

    override fun layoutId(): Int {
        return R.layout.activity_my_reward
    }

    override fun initView() {
        tv_title.text = "我的酬金"
        iv_action_option.visibility = View.VISIBLE
        iv_action_back.setOnClickListener(this)
        iv_action_option.setOnClickListener(this)
        tv_select.setOnClickListener(this)
        tv_check_detail.setOnClickListener(this)
    }

    override fun initData() {
        //销售类型（空：全部 10 : 门店 20 ：随销 40 ：码店 45 ：移动代售）
        sysCodes.add(SysCode("", "全部"))
        // The same five channel entries are built again in RewardListActivity.initData; a channel
        // added here would not appear in that screen's popup.
        sysCodes.add(SysCode("20", "随销"))
        sysCodes.add(SysCode("10", "门店"))
        sysCodes.add(SysCode("40", "码店"))
        sysCodes.add(SysCode("45", "移动代售"))


        selectPopup = SpinnerPopupHelper(this)

        // Each row carries one of RewardListActivity's settlement-status codes, which that screen
        // uses as its list filter when the row is clicked.
        rewardCounts.add(
            RewardCountBean(
                "结算审核中(元)",
                "待管理员结算审核后预计发放的酬金",
                R.mipmap.icon_settlement,
                "0.00",
                RewardListActivity.getAuditType()
            )
        )

        rewardCounts.add(
            RewardCountBean(
                "订单保护期(元)",
                "订单商品超过退货周期后预计结算的酬金",
                R.mipmap.icon_protection,
                "0.00",
                RewardListActivity.getProtectionType()
            )
        )

        // This row gets an empty count and loadRewardCount never updates it, so it shows no
        // amount.
        rewardCounts.add(
            RewardCountBean(
                "拒绝发放",
                "结算审核不通过拒绝发放的酬金",
                R.mipmap.icon_refush,
                "",
                RewardListActivity.getRefuseType()
            )
        )
    }

    /**
     * Binds the list filled in initData, so initData must have run before start calls this.
     */
    private fun setupRecycler() {
        rv_reward.layoutManager = LinearLayoutManager(this)
        rewardAdapter = RewardCountAdapter(this, rewardCounts, R.layout.item_my_reward, this)
        rv_reward.adapter = rewardAdapter
    }

    private fun loadRewardCount(orderSettlementStatus: String) {
        // Without a logged-in user the method returns before showing the dialog or sending any
        // request.
        val userBean = MyApplication.getInstance().userBean ?: return
        showLoadingDialog("查询中", true)
        // The argument is sent under the key orderChannel; every caller passes the selected
        // channel's code.
        val params = hashMapOf(
            "orderChannel" to orderSettlementStatus,
            "userId" to userBean.id
        )

        val body = RetrofitManager.mapToRequestBody(params)
        RemunerationManager.remunerationApi.fetchTotalRemuneration(body)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<RewardCount>() {
                override fun showError(errorMsg: String) {
                    //控件为空说明用户在请求过程中退出了
                    tv_select ?: return
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }

                @SuppressLint("NotifyDataSetChanged")
                override fun handleData(data: RewardCount) {
                    //控件为空说明用户在请求过程中退出了
                    tv_select ?: return
                    hideLoadingDialog()
                    // sending goes to the header, toSend to row 0 (settlement audit) and toEffect
                    // to row 1 (order protection period), all formatted by
                    // MoneyFormatter.KeepDecimal.
                    tv_money.text = MoneyFormatter.KeepDecimal(data.sending)
                    rewardCounts[0].count = MoneyFormatter.KeepDecimal(data.toSend)
                    rewardCounts[1].count = MoneyFormatter.KeepDecimal(data.toEffect)
                    // Two rows changed in place, so the whole adapter is refreshed.
                    rewardAdapter?.notifyDataSetChanged()
                }
            })
    }

    override fun start() {
        setupRecycler()
        //查询待结算金额
        loadRewardCount(selectedSysCode.code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 equals Activity.RESULT_OK. For example, if the child screen returns channel "10"
        // while "20" is selected, the label and totals are reloaded; returning "20" changes
        // nothing.
        if (resultCode == -1) {
            val intentData = data?.getSerializableExtra("sysCode") as SysCode
            if (selectedSysCode.code != intentData.code) {
                selectedSysCode = intentData
                tv_select.text = selectedSysCode.value
                loadRewardCount(selectedSysCode.code)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.iv_action_option -> startActivity(RewardSearchActivity::class.java)
            // The chosen item comes back through onClickComplete.
            R.id.tv_select -> selectPopup?.showRightSpinner(this, sysCodes)
                ?.showAsDropDown(tv_select)
            R.id.tv_check_detail -> {
                val intent = Intent(this, RewardPayActivity::class.java)
                intent.putExtra("intent_data", selectedSysCode)
                // Uses the same request code 18 as the row click, so any RESULT_OK return carrying
                // "sysCode" is handled alike in onActivityResult.
                startActivityForResult(intent, 18)
            }
        }
    }

    override fun onClickComplete(sysCode: SysCode) {
        // Compares display text, not code, so picking the option already shown skips the request.
        if (tv_select.text.toString() == sysCode.value) return
        selectedSysCode = sysCode
        tv_select.text = selectedSysCode.value
        loadRewardCount(selectedSysCode.code)
    }

    override fun onItemClick(data: RewardCountBean) {
        val intent = Intent(this, RewardListActivity::class.java)
        intent.putExtra("intent_data", data)
        // RewardListActivity reads both extras in its initData and sends "sysCode" back when the
        // user leaves it.
        intent.putExtra("sysCode", selectedSysCode)
        startActivityForResult(intent, 18)
    }
}
