/*
 * Collects a cash-out password through a custom keypad and PasswordView, hashes it with MD5 and
 * submits it. The type extra picks between setting ("1") and changing ("2") the password; a change
 * also sends the phone and code extras. After a successful set, an account of type 2 triggers
 * loadSignInfo. Its observer then opens CertificationActivity when signed is 0, or
 * RewardOutActivity otherwise. Other accounts go straight to RewardOutActivity, and a successful
 * change just finishes.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.StatusBarUtils
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.activity.CertificationActivity
import iot.chinamobile.iotchannel.homeModule.helper.Md5Hasher
import iot.chinamobile.iotchannel.homeModule.model.AccountInfo
import iot.chinamobile.iotchannel.homeModule.model.SignInfo
import iot.chinamobile.iotchannel.homeModule.viewModel.HomeViewModel
import iot.chinamobile.iotchannel.remunerationForCashModule.api.RewardManager
import iot.chinamobile.iotchannel.widget.KeyboardView
import iot.chinamobile.iotchannel.widget.PasswordView

class SetPassWordActivity : BaseActivity(), View.OnClickListener, KeyboardView.KeyboardInputListener {
    /**
     * Callers put these values into the intent_data extra to choose the mode.
     */
    companion object {
        private val TYPE_SET = "1"
        private val TYPE_CHANGE = "2"

        fun getSetType(): String {
            return TYPE_SET
        }

        fun getChangeType(): String {
            return TYPE_CHANGE
        }
    }

    private var phone: String? = null
    private var code: String? = null

    /**
     * Assigned in initData; observeSignInfo reads it, and reading it before that assignment
     * throws.
     */
    private lateinit var viewModel : HomeViewModel
    private var accountInfo: AccountInfo? = null

    /**
     * Empty when the extra is missing. In that case the dialog says 修改中, phone and code are not
     * sent, and success simply finishes.
     */
    private var type: String = ""//操作类型：设置或修改提现密码
    override fun layoutId(): Int {
        return R.layout.activity_set_pass_word
    }

    override fun start() {
        // Submission is driven by PasswordView's completion callback, which hands over the raw
        // entry.
        findViewById<PasswordView>(R.id.password_view).setPassWordListener(object : PasswordView.PasswordListener {
            override fun onPasswordComplete(pass: String) {
                submitPassword(pass)
            }

        })
        // Keypad presses arrive in onWordPress and onWordDelete, which forward them to the
        // PasswordView.
        findViewById<KeyboardView>(R.id.keyboard_view).setKeyBoardListener(this)
    }

    private fun submitPassword(data: String) {
        showLoadingDialog(if (type == getSetType()) "设置中" else "修改中", true)

        val map = mutableMapOf<String, String>()
        // Only the MD5 digest of the entry goes into the request.
        map["cashOutPwd"] = Md5Hasher.digestMd5(data)

        if (type == getChangeType()) {
            // phone!! and code!! throw a NullPointerException if change mode was started without
            // these extras.
            map["telephone"] = phone!!
            map["code"] = code!!
        }

        RewardManager.rewardApi.submitCashOut(
            RetrofitManager.mapToRequestBody(map)
        )
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<Boolean>() {
                override fun handleData(data: Boolean) {
                    hideLoadingDialog()
                    if (type == getSetType()) {
                        //判断是否需要实名
                        if (accountInfo?.type == 2) {
                            viewModel.loadSignInfo()
                        } else {
                            val intent1 = Intent(this@SetPassWordActivity, RewardOutActivity::class.java)
                            intent1.putExtra("intent_data", accountInfo)
                            startActivity(intent1)
                            finish()
                        }
                    } else {
                        finish()
                    }
                }

                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortLongShow(errorMsg)
                }

            })
    }

    override fun initData() {
        if (intent.getSerializableExtra("funAccount") != null) {
            // Stays null when no funAccount extra was supplied.
            accountInfo = intent.getSerializableExtra("funAccount") as AccountInfo
        }
        viewModel =
            ViewModelProvider(this)[HomeViewModel::class.java]
        type = intent.getStringExtra("intent_data") ?: ""
        phone = intent.getStringExtra("phone")
        code = intent.getStringExtra("code")
        StatusBarUtils.setLightMode(this)
        StatusBarUtils.setColor(this, Color.WHITE)
    }

    override fun initView() {
        observeSignInfo()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    private fun observeSignInfo() {
        viewModel.signInfo.observe(this,
            androidx.lifecycle.Observer<SignInfo> {
                // Null emissions are ignored. Each branch finishes this screen after starting the
                // next one, so going back does not return to password entry.
                if (it != null) {
                    if (it.signed == 0) {
                        val intent = Intent(this, CertificationActivity::class.java)
                        intent.putExtra("intent_data", it)
                        startActivity(intent)
                        finish()
                    } else {
                        val intent1 = Intent(this, RewardOutActivity::class.java)
                        intent1.putExtra("intent_data", accountInfo)
                        startActivity(intent1)
                        finish()
                    }
                }
            }
        )
    }

    override fun onWordPress(key: String) {

        findViewById<PasswordView>(R.id.password_view).appendLetter(key)

    }

    override fun onWordDelete() {
        findViewById<PasswordView>(R.id.password_view).deleteLetter()
    }
}
