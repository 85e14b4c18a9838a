/*
 * Lets the user withdraw their reward balance to a bank card. The balance arrives as a string
 * extra and the account info, which carries the fee, as a serializable extra. start loads the
 * user's cards, preselects one and shows it, while a text watcher keeps the amount to two decimals
 * and previews the net amount. Submitting checks the amount against the fee and balance, asks for
 * a password in a dialog, sends the hashed password with the amount and card number, and on
 * success opens the detail screen and closes. bankInfo changes through the selector dialog,
 * AddBankActivity results or the list load, and each path calls showSelectedBank to refresh the
 * card row.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.obnofen.api.util.StringUtils
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.helper.Md5Hasher
import iot.chinamobile.iotchannel.homeModule.model.AccountInfo
import iot.chinamobile.iotchannel.remunerationForCashModule.adapter.BankSelectAdapter
import iot.chinamobile.iotchannel.remunerationForCashModule.api.RewardManager
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankInfo
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankResponse
import iot.chinamobile.iotchannel.remunerationForCashModule.model.Remuneration
import iot.chinamobile.iotchannel.remunerationForCashModule.model.WithdrawalBean
import iot.chinamobile.iotchannel.widget.DialogHelper
import reward.MoneyFormatter
import java.math.BigDecimal

class RewardCashActivity : BaseActivity(), View.OnClickListener, BankSelectAdapter.BankSelectListener {
    /**
     * Card the withdrawal goes to; it stays null until the list load, the selector or
     * AddBankActivity sets it, and requestWithdrawal reads its bankCode.
     */
    private var bankInfo: BankInfo? = null

    /**
     * Available balance, parsed in initData; it bounds the amount in submitWithdrawal and fills
     * the field when tv_all is tapped.
     */
    private var balance: BigDecimal? = null
    private var accountInfo: AccountInfo? = null

    /**
     * Latest card list from the server; loadBankList replaces its contents, and it is passed as
     * the "list" extra to AddBankActivity.
     */
    private var bankList: ArrayList<BankInfo> = arrayListOf()

    /**
     * Tags the AddBankActivity request so that onActivityResult only handles that screen's result.
     */
    private val requestCode = 18

    /**
     * Per-withdrawal fee, set in start from accountInfo; an amount must be strictly greater than
     * it.
     */
    private var fee: BigDecimal = BigDecimal("0")

    /**
     * Checks run in order and stop at the first failure: a card is shown, an amount is entered,
     * the amount is above the fee, and the amount is at most the balance.
     */
    private fun submitWithdrawal() {
        // The card row's text is empty when no card is chosen, so its hint serves as the error
        // message.
        if (StringUtil.isEmpty(findViewById<TextView>(R.id.tv_des_bank).text.toString())) {
            shortShow(findViewById<TextView>(R.id.tv_des_bank).hint.toString())
            return
        }
        if (StringUtil.isEmpty(
                findViewById<EditText>(R.id.et_money).text.trim().toString().trim().toString()
            )
        ) {
            shortShow("请输入提现金额")
            return
        }
        val withdrawMoney = BigDecimal(findViewById<EditText>(R.id.et_money).text.toString())
        // Equal to the fee is rejected: with a fee of 2, an amount of 2 fails but 2.01 passes.
        if (withdrawMoney <= this.fee) {
            shortLongShow("提现金额必须大于手续费")
            return
        }
        if (withdrawMoney > this.balance!!) {
            shortLongShow("提现金额必须小于等于当前可用余额")
            return
        }
        //进行提现
        DialogHelper().createWithdrawDialog(
            this,
            findViewById<EditText>(R.id.et_money).text.toString(),
            this.fee.toString(),
            object : DialogHelper.OnCompleteListener {
                // The dialog reports which button was pressed by its label, so these strings must
                // match the labels used by DialogHelper.
                override fun onClickComplete(content: String?, btn: String?) {
                    if (btn == "忘记密码") {
                        startActivity(PwVerifyActivity::class.java)
                    } else if (btn == "发起提现") {
                        // content is the password typed into the dialog.
                        requestWithdrawal(content!!)
                    }
                }
            }
        ).show()
    }


    /**
     * Sends the amount still in the field, the MD5 digest of the password from the dialog and the
     * chosen card's bankCode as the request body.
     */
    private fun requestWithdrawal(pw: String) {
        // The loading dialog is hidden in both callbacks, so every outcome clears it.
        showLoadingDialog("提现中", true)
        val params = mutableMapOf<String, String>()
        params["withdrawalAmount"] = findViewById<EditText>(R.id.et_money).text.toString()
        params["password"] = Md5Hasher.digestMd5(pw)
        params["bankCode"] = this.bankInfo!!.bankCode
        RewardManager.rewardApi.withdraw(RetrofitManager.mapToRequestBody(params)).compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<WithdrawalBean>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }

                // On success, the transaction serial number is wrapped in a Remuneration for
                // RewardOutDetailActivity, and this screen finishes so that going back does not
                // return to a completed form.
                override fun handleData(data: WithdrawalBean) {
                    hideLoadingDialog()
                    startActivity(Intent(this@RewardCashActivity,RewardOutDetailActivity::class.java).apply {
                        putExtra("intent_data", Remuneration(
                            1,3,"","",1,"0","0",
                            "",data!!.transactionSerialNumber,0,"cash"))
                    })
                    finish()
                }
            })
    }

    /**
     * isAddBank false runs at start and preselects a card; isAddBank true shows the selector
     * dialog so the user can switch cards or add one.
     */
    private fun loadBankList(isAddBank: Boolean) {
        showLoadingDialog("查询中", true)
        // Requests page 1 with a page size of 100, so at most that many cards are loaded.
        RewardManager.rewardApi.getBankCardPage(1, 100).compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<BankResponse>() {
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }

                override fun handleData(data: BankResponse) {
                    hideLoadingDialog()
                    bankList.clear()
                    bankList.addAll(data!!.data)
                    if(!isAddBank){
                        // With no cards, the default icon is shown and the text is cleared, which
                        // blocks submitting and makes tapping rl_add open AddBankActivity
                        // directly.
                        if (bankList.isEmpty()) {
                            findViewById<ImageView>(R.id.iv_icon_bank)
                                .setImageResource(R.mipmap.icon_tixian)
                            findViewById<TextView>(R.id.tv_des_bank).text = ""
                        } else {
                            // Every card with state 1 overwrites bankInfo in turn, so the last
                            // such card wins; if none has state 1, bankInfo keeps its previous
                            // value.
                            this@RewardCashActivity.bankList.forEach {
                                if (it.state == 1){
                                    this@RewardCashActivity.bankInfo = it
                                }
                            }
                            this@RewardCashActivity.showSelectedBank()
                        }
                    }else{
                        // A placeholder with state 3 is appended as the extra entry that
                        // onBankSelect treats as an add-card request; it stays in bankList
                        // afterwards.
                        bankList.add(BankInfo("","","","",3,""))
                        DialogHelper()
                            .createBankSelectDialog(this@RewardCashActivity, this@RewardCashActivity, bankList).show()
                    }
                }
            })
    }

    /**
     * Does nothing while bankInfo is null; otherwise it sets the icon from bankValue and the text
     * from the name and card number.
     */
    private fun showSelectedBank() {
        if (bankInfo != null) {
            when (bankInfo!!.bankValue) {
                "1" -> {
                    findViewById<ImageView>(R.id.iv_icon_bank)
                        .setImageResource(R.mipmap.icon_bank_icbc_small)
                }
                "2" -> {
                    findViewById<ImageView>(R.id.iv_icon_bank)
                        .setImageResource(R.mipmap.icon_bank_abc_small)
                }
                "3" -> {
                    findViewById<ImageView>(R.id.iv_icon_bank)
                        .setImageResource(R.mipmap.icon_bank_boc_small)
                }
                "4" -> {
                    findViewById<ImageView>(R.id.iv_icon_bank)
                        .setImageResource(R.mipmap.icon_bank_cb_small)
                }
                "5" -> {
                    findViewById<ImageView>(R.id.iv_icon_bank)
                        .setImageResource(R.mipmap.icon_bank_jiaotong_small)
                }
                "6" -> {
                    findViewById<ImageView>(R.id.iv_icon_bank)
                        .setImageResource(R.mipmap.icon_bank_ccb_small)
                }
                "10" -> {
                    findViewById<ImageView>(R.id.iv_icon_bank)
                        .setImageResource(R.mipmap.icon_bank_cmb_small)
                }
                else -> {
                    findViewById<ImageView>(R.id.iv_icon_bank)
                        .setImageResource(R.mipmap.icon_bank_yinlian_small)
                }
            }
            // Shows the name followed by the last four characters of bankCode in parentheses; for
            // a name "X" and code "0000001234" the text is "X(1234)".
            val str: String = "${bankInfo!!.bankName}(${
                bankInfo!!.bankCode.substring(bankInfo!!.bankCode.length - 4)
            })"
            val ss = SpannableString(str)
            // 设置字体颜色
            ss.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF98999A")),
                bankInfo!!.bankName.length,
                ss.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.tv_des_bank).text = ss
        }
    }

    override fun initData() {
        // getStringExtra returns null when the extra is missing, and the elvis below turns that
        // into a balance of "0".
        var extra: String? = "0"
        try {
            extra = intent.getStringExtra("intent_data")
        } catch (e: Exception) {
        }
        balance = BigDecimal(extra ?: "0")

        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    /**
     * Reads balance, so initData must have parsed it before this runs.
     */
    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "余额提现"
        findViewById<TextView>(R.id.tv_account).text = "当前可用余额${MoneyFormatter.formatAmount(balance)}元"
    }

    override fun layoutId(): Int {
        return R.layout.activity_reward_cash
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled results, or results from other requests, leave the current selection unchanged.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
            bankInfo = data.getSerializableExtra("back") as BankInfo
            showSelectedBank()
        }
    }

    /**
     * Called by the selector dialog; the state 3 placeholder opens AddBankActivity, whose result
     * comes back through onActivityResult, and any other card is selected at once.
     */
    override fun onBankSelect(data: BankInfo) {
        if (data.state == 3) {
            val intent = Intent(this, AddBankActivity::class.java)
            intent.putExtra("list", bankList)
            intent.putExtra("intent_data", accountInfo?.isOrigin())
            startActivityForResult(intent, requestCode)
        } else {
            bankInfo = data
            showSelectedBank()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            // With no card shown, the add screen opens directly; otherwise the list is reloaded
            // with isAddBank true so the selector shows fresh data.
            R.id.rl_add -> {
                if (StringUtils.isEmpty(findViewById<TextView>(R.id.tv_des_bank).text.toString())) {
                    val intent = Intent(this, AddBankActivity::class.java)
                    intent.putExtra("list", bankList)
                    intent.putExtra("intent_data", accountInfo?.isOrigin())
                    startActivityForResult(intent, requestCode)
                } else {
                    loadBankList(true)
                }
            }
            R.id.tv_all -> {
                // Fills in the full balance; the text watcher then previews the net amount.
                findViewById<EditText>(R.id.et_money).setText("${balance}")
            }
            R.id.tv_submit -> {
                submitWithdrawal()
            }
        }
    }

    override fun start() {
        // The fee is derived from accountInfo, so it must be read before the fee label and the
        // watcher use fee.
        accountInfo = intent.getSerializableExtra("accountInfo") as AccountInfo
        fee = BigDecimal(MoneyFormatter.toAmountText(this.accountInfo?.fee))
        findViewById<TextView>(R.id.tv_fee).text =
            "注：手续费${MoneyFormatter.formatAmount(this.fee)}元/笔，到账金额=提现金额-手续费"
        loadBankList(false)
        findViewById<EditText>(R.id.et_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Empty input or a bare "0." resets the fee note to its general form instead of
                // parsing it.
                if (s == null || s.isEmpty() || s.toString() == "0.") {
                    findViewById<TextView>(R.id.tv_fee).text =
                            "注：手续费${MoneyFormatter.formatAmount(this@RewardCashActivity.fee)}元/笔，到账金额=提现金额-手续费"
                    return
                }
                // A lone "." is rewritten as "0." and the cursor moves to the end; that new text
                // comes back through the watcher and hits the "0." case above.
                if (s.toString() == ".") {
                    if (findViewById<EditText>(R.id.et_money).text.toString() == ".") {
                        findViewById<EditText>(R.id.et_money).setText("0.")
                        findViewById<EditText>(R.id.et_money)
                            .setSelection(findViewById<EditText>(R.id.et_money).length())
                        return
                    }
                }
                val posDot = s.indexOf(".")
                if (posDot > -1) {
                    // Keeps at most two digits after the dot: for "12.345", posDot is 2 and the
                    // length is 6, so characters from index 5 on are deleted, leaving "12.34";
                    // "12.3" is left unchanged.
                    if (s.length - posDot > 2) {
                        s.delete(posDot + 3, s.length)
                    }
                }
                try {
                    val num = BigDecimal(findViewById<EditText>(R.id.et_money).text.toString())
                    // When the amount is above the fee, the note shows the net amount; with a fee
                    // of 2 and an input of 10 it shows 8.
                    if (num > this@RewardCashActivity.fee) {
                        findViewById<TextView>(R.id.tv_fee).text =
                            "注：手续费${MoneyFormatter.formatAmount(this@RewardCashActivity.fee)}元/笔，到账金额：${MoneyFormatter.formatAmount(
                                num.subtract(this@RewardCashActivity.fee)
                            )}元"
                    } else {
                        findViewById<TextView>(R.id.tv_fee).text =
                            "注：手续费${MoneyFormatter.formatAmount(this@RewardCashActivity.fee)}元/笔，到账金额=提现金额-手续费"
                    }
                } catch (e: Exception) {
                    findViewById<TextView>(R.id.tv_fee).text =
                        "注：手续费${MoneyFormatter.formatAmount(this@RewardCashActivity.fee)}元/笔，到账金额=提现金额-手续费"
                }

            }
        })
    }
}
