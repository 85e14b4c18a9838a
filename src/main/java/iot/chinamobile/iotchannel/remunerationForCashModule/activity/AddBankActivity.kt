/*
 * Screen that collects an account name, card number, bank, phone and SMS code, then saves the
 * card. The bank is picked in SelectOpenBankActivity and comes back through onActivityResult into
 * selectedBank. The cards already on record arrive in the "list" extra and fill bankList. On
 * submit, the fields are validated in a fixed order. If bankList is empty the form goes to the add
 * endpoint, otherwise to the modify endpoint. Either success returns a BankInfo under "back" with
 * RESULT_OK and closes the screen.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationForCashModule.api.RewardManager
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankInfo
import iot.chinamobile.iotchannel.remunerationForCashModule.model.BankOpen

import kotlinx.android.synthetic.main.activity_add_bank.*

class AddBankActivity : BaseActivity(), View.OnClickListener {

    // Set from the "intent_data" extra in initData. Whether to add or modify is decided by
    // bankList size, not by this flag.
    private var isEditMode = false
    // An empty list means the card is added. Otherwise the first entry's bankId is the one
    // modified, and every entry's bankCode is checked against the new number for duplicates.
    private val bankList = ArrayList<BankInfo>()
    // Pairs the bank-picker launch in onClick with its result in onActivityResult.
    private var selectBankRequestCode = 18
    // Set only when the picker returns, and tv_bank_name shows its itemName. So the non-empty
    // bank-name check in submitForm comes before the !! uses of this field.
    private var selectedBank: BankOpen? = null

    // Ignores the response string. On success it rebuilds a BankInfo from the card field and
    // selectedBank, with empty first and last fields and state 1, returns it under "back" and
    // finishes. On error it only shows the message, so the screen stays open for another try.
    private fun addBank(body: Map<String, Any>) {
        showLoadingDialog("添加中", true)
        RewardManager.rewardApi.addBankInfo(RetrofitManager.mapToRequestBody(body))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<String>() {
                override fun handleData(data: String) {
                    hideLoadingDialog()
                    val bankCode = et_bank_card.text.toString()
                    val bankValue = selectedBank!!.itemValue
                    val bankName = selectedBank!!.itemName
                    val bank = BankInfo("", bankCode, bankValue, bankName, 1, "")
                    shortLongShow("添加成功")
                    val intent = Intent()
                    intent.putExtra("back", bank)
                    setResult(Activity.RESULT_OK, intent)
                    this@AddBankActivity.finish()
                }

                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }
            })
    }

    private fun updateBank(body: MutableMap<String, Any>) {
        // Only the first stored card is modified. submitForm calls this only when bankList is
        // non-empty, so index 0 exists.
        body["bankId"] = bankList[0].bankId

        showLoadingDialog("修改中", true)
        RewardManager.rewardApi.modifyBankInfo(RetrofitManager.mapToRequestBody(body))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<String>() {
                // The BankInfo handed back is built locally like in addBank, so its first field is
                // empty rather than the modified card's bankId.
                override fun handleData(data: String) {
                    hideLoadingDialog()
                    val bankCode = et_bank_card.text.toString()
                    val bankValue = selectedBank!!.itemValue
                    val bankName = selectedBank!!.itemName
                    val bank = BankInfo("", bankCode, bankValue, bankName, 1, "")
                    shortLongShow("修改成功")
                    val intent = Intent()
                    intent.putExtra("back", bank)
                    setResult(Activity.RESULT_OK, intent)
                    this@AddBankActivity.finish()
                }

                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }
            })
    }

    // Sends the code to the number in et_phone, which onClick has already checked for 11
    // characters and a leading 1.
    private fun sendVerifyCode() {
        showLoadingDialog("发送中", true)
        RewardManager.rewardApi.sendBankCardCode(et_phone.text.toString())
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<Boolean>() {
                override fun handleData(data: Boolean) {
                    // Only true starts the resend countdown.
                    hideLoadingDialog()
                    if (data) {
                        countdownBtn.startCountdown()
                    } else {
                        shortLongShow("发送短信失败")
                    }
                }

                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }

            })
    }

    // Stops at the first failed check. For an empty name, an empty bank or a code that is not
    // exactly 6 characters, the field's hint is shown as the message.
    private fun submitForm() {
        if (com.nanchen.compresshelper.StringUtil.isEmpty(et_account_name.text)) {
            shortShow(et_account_name.hint.toString())
            return
        }

        // Only the lower bound of 10 is enforced. A 30-digit number passes this check.
        if (et_bank_card.text.toString().length < 10) {
            shortShow("银行卡卡号长度为10-25")
            return
        }

        // Example: if bankList holds bankCode "1234567890" and the same number is typed, the count
        // is 1 and submission stops. This applies in modify mode too.
        val isExist = bankList.count { it.bankCode == et_bank_card.text.toString() }
        if (isExist > 0) {
            shortShow("银行卡已存在，请勿重复添加")
            return
        }

        if (com.nanchen.compresshelper.StringUtil.isEmpty(tv_bank_name.text)) {
            shortShow(tv_bank_name.hint.toString())
            return
        }

        if (et_code.length() != 6) {
            shortShow(et_code.hint.toString())
            return
        }
        // state is always 1, and bankValue is the picker's itemValue rather than the shown name.
        val body = mutableMapOf<String, Any>()
        body["accountName"] = et_account_name.text.toString()
        body["bankCode"] = et_bank_card.text.toString()
        body["bankValue"] = selectedBank!!.itemValue
        body["state"] = 1
        body["telephone"] = et_phone.text.toString()
        body["code"] = et_code.text.toString()

        // No stored card means add. Otherwise the first card is modified.
        if (bankList.size == 0)
            addBank(body)
        else
            updateBank(body)

    }

    override fun initData() {
        @Suppress("UNCHECKED_CAST")
        val bankList = intent.getSerializableExtra("list") as ArrayList<BankInfo>
        this.bankList.addAll(bankList)
        isEditMode = intent.getBooleanExtra("intent_data", false)

        iv_action_back.setOnClickListener(this)
        ll_bank_name.setOnClickListener(this)
        countdownBtn.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
    }

    // Only an OK result from the bank picker that carries data is used. The BankOpen arrives under
    // "intent_data".
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == selectBankRequestCode && resultCode == RESULT_OK && data != null) {
            val bankOpen = data.getSerializableExtra("intent_data") as BankOpen
            selectedBank = bankOpen
            tv_bank_name.text = selectedBank?.itemName
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.ll_bank_name -> {
                startActivityForResult(Intent(this, SelectOpenBankActivity::class.java), selectBankRequestCode)
            }
            R.id.countdownBtn -> {
                val phoneNumber = et_phone.text.toString()
                // Example: "13800000000" passes. "23800000000" or any 10-digit input shows the
                // error and sends nothing.
                if (phoneNumber.length != 11 || phoneNumber.startsWith("1").not())
                    shortLongShow("请输入正确手机号")
                else
                    sendVerifyCode()

            }
            R.id.tv_submit -> {
                submitForm()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Halts a countdown that a successful sendVerifyCode may have started.
        countdownBtn.stopCountdown()
    }

    override fun start() {

    }

    override fun initView() {
        // Uses the same empty-list test as submitForm, so the title matches whether an add or a
        // modify will be sent.
        tv_title.text = if (bankList.size == 0) "添加银行卡" else "修改银行卡"
    }

    override fun layoutId(): Int {
        return iot.chinamobile.iotchannel.R.layout.activity_add_bank
    }
}
