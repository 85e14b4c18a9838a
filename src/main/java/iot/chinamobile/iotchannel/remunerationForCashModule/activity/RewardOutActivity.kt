/*
 * Shows the signed-in user's withdrawable balance and routes to the balance detail list or to the
 * withdrawal screen. initData reads the AccountInfo passed in the intent and wires the click
 * listeners, and every onResume re-queries the balance. The query result is handled by
 * onBalanceResponse or onBalanceError, which write the balance text. The withdraw button reads
 * that same text to decide whether to continue, and forwards the cached Balance and AccountInfo to
 * RewardCashActivity.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.model.AccountInfo
import iot.chinamobile.iotchannel.remunerationForCashModule.api.RewardManager
import iot.chinamobile.iotchannel.remunerationForCashModule.model.Balance
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BalanceResponse
import reward.MoneyFormatter

class RewardOutActivity : BaseActivity(), View.OnClickListener {
    private var accountInfo: AccountInfo? = null
    /**
     * Last successful balance body, kept so its availableBalance can be forwarded when the user
     * starts a withdrawal.
     */
    private var balance: Balance? = null

    override fun layoutId(): Int {
        return R.layout.activity_cash_out
    }

    override fun start() {

    }

    override fun initData() {
        // The account info arrives under the key "intent_data" and is forwarded unchanged under
        // "accountInfo".
        accountInfo = intent.getSerializableExtra("intent_data") as AccountInfo
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_apply_for).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_btn).setOnClickListener(this)
    }

    override fun initView() {
        findViewById<TextView>(R.id.iv_apply_for).visibility = View.VISIBLE
        findViewById<TextView>(R.id.titleText).text = "余额提现"
        findViewById<TextView>(R.id.iv_apply_for).text = "余额明细"
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.iv_action_back -> onBackPressed()

            R.id.iv_apply_for ->
                startActivity(RewardOutListActivity::class.java);

            R.id.tv_btn ->
                if (findViewById<TextView>(R.id.balanceText).text.toString() == "0.00") {
                    shortLongShow("没有可提现余额")
                } else {
                    val intent = Intent(this, RewardCashActivity::class.java)
                    // If no query has succeeded yet, balance is null and a null extra is sent.
                    intent.putExtra("intent_data", balance?.availableBalance)
                    intent.putExtra("accountInfo", accountInfo)
                    startActivity(intent)
                }

        }
    }


    override fun onResume() {
        super.onResume()
        // Re-querying on every resume refreshes the amount after returning from the withdrawal or
        // detail screens.
        queryBalance()
    }


    private fun queryBalance() {
        // With no logged-in user, no request is made and no loading dialog is shown, so the
        // balance text stays as the layout set it.
        MyApplication.getInstance().userBean?.let {
            showLoadingDialog("查询中", true)
            RewardManager.rewardApi
                    .getAccountBalance(it.id)
                    .compose(IoMainScheduler())
                    .subscribe(
                            { response ->
                                onBalanceResponse(response);
                            }
                    ) { e ->
                        onBalanceError(e)
                    }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onBalanceResponse(response: BalanceResponse) {
        hideLoadingDialog()
        // Code 1 means success here; any other code resets the text to "0.00".
        when (response.code) {
            1 -> {
                balance = response.body
                findViewById<TextView>(R.id.balanceText).text = MoneyFormatter.formatAmount(response.body.availableBalance)
            }

            else -> {
                findViewById<TextView>(R.id.balanceText).text = "0.00"
                // Code 401 resets the text but shows no message.
                if (response.code != 401) {
                    shortLongShow(response.message)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onBalanceError(e: Throwable) {
        // Network or parsing errors reset the text without showing a message.
        hideLoadingDialog()
        findViewById<TextView>(R.id.balanceText).text = "0.00"
    }
}
