/*
 * Checks the user's phone with an SMS code before the cash-out password can be changed. initData
 * puts the username from the application's user bean into the phone field and wires the three
 * buttons. The code button requests an SMS through sendCashOutCode and starts its countdown only
 * when the server returns true. The next button checks the entered code with checkCashOutCode and,
 * on success, opens SetPassWordActivity in change mode with the phone and code, then closes this
 * screen.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.activity

import android.content.Intent
import android.view.View
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.obnofen.api.util.StringUtils
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationForCashModule.api.RewardManager
import kotlinx.android.synthetic.main.activity_pw_verify.*

/**
 * 修改提现密码手机验证
 */
class PwVerifyActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.btn_next -> verifyCode()
            R.id.countdownBtn_msg_log -> {
                // When the phone field is empty nothing is sent and no message is shown.
                if (!StringUtils.isEmpty(tv_phone.text.toString())) {
                    showLoadingDialog("发送中", true)
                    RewardManager.rewardApi.sendCashOutCode(tv_phone.text.toString())
                            .compose(IoMainScheduler())
                            .subscribe(object : ResponseObserver<Boolean>() {
                                override fun showError(errorMsg: String) {
                                    shortLongShow(errorMsg)
                                    hideLoadingDialog()
                                }

                                override fun handleData(data: Boolean) {
                                    // The countdown starts only after the server accepts, so a
                                    // failed send leaves the button ready for another try; the
                                    // loading dialog is hidden either way.
                                    if (data) {
                                        countdownBtn_msg_log.startCountdown()
                                    } else {
                                        shortLongShow("发送验证码失败")
                                    }
                                    hideLoadingDialog()
                                }
                            })
                }
            }
        }

    }

    private fun verifyCode() {
        // Only exactly six characters pass, and they are not checked for digits: "12345" is
        // rejected, while any six characters go to the server.
        if (et_code.text.toString().isEmpty() || et_code.text.length != 6) {
            shortLongShow("请输入正确的验证码")
            return
        }
        showLoadingDialog("验证中", true)
        RewardManager.rewardApi.checkCashOutCode(tv_phone.text.toString(), et_code.text.toString())
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<Boolean>() {
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortLongShow(errorMsg)
                    }

                    override fun handleData(data: Boolean) {
                        hideLoadingDialog()
                        if (data) {
                            val intent = Intent(this@PwVerifyActivity, SetPassWordActivity::class.java)
                            // The change type, phone and code go to SetPassWordActivity; finish
                            // removes this screen, so back does not return to verification.
                            intent.putExtra("intent_data", SetPassWordActivity.getChangeType())
                            intent.putExtra("phone", tv_phone.text.toString())
                            intent.putExtra("code", et_code.text.toString())
                            startActivity(intent)
                            finish()
                        } else {
                            shortLongShow("验证失败")
                        }
                    }
                })
    }

    override fun initView() {

    }

    override fun initData() {
        tv_title.text = "修改提现密码"
        // The username shown here is the text that both the send and the verify requests use as
        // the phone number.
        val userBean = MyApplication.getInstance().userBean
        if (userBean != null) {
            tv_phone.text = userBean.username
        }
        btn_next.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        countdownBtn_msg_log.setOnClickListener(this)

    }

    override fun layoutId(): Int = R.layout.activity_pw_verify

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the send-code countdown when the screen is destroyed.
        countdownBtn_msg_log.cancelCountdown()
    }

    override fun start() {

    }
}
