/*
 * Implements the password-recovery screen. The user enters a phone number and requests an SMS
 * verification code, then enters a new password twice and submits a reset. Clicks on the countdown
 * button and the submit button go through onClick to requestVerifyCode or submitPasswordReset.
 * Each of these validates its fields with PhoneValidator before calling the user API composed with
 * IoMainScheduler. Both password fields open a SafeKeyboardDialog when tapped or focused, and the
 * countdown is cancelled when the activity is destroyed.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import app.user.UserApiHolder
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.StatusBarUtils
import pritania.kotlin.netlibrary.utils.handleText
import error.handling.ErrorMessages
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.R.id as ViewIds
import iot.chinamobile.iotchannel.homeModule.helper.Md5Hasher
import iot.chinamobile.iotchannel.homeModule.helper.PhoneValidator
import iot.chinamobile.iotchannel.utils.CountdownButton
import iot.chinamobile.iotchannel.widget.safe.SafeKeyboardDialog

/**
 * 找回密码
 */
class FetchPwdActivity: BaseActivity(), View.OnClickListener  {
    override fun layoutId(): Int {
        return R.layout.activity_fetch_pwd
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Marks the window secure, which keeps its content out of screenshots and non-secure
        // displays; the flag is added before the base class's onCreate runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)
    }

    override fun start() {

    }

    /**
     * 获取验证码
     */
    private fun requestVerifyCode() {
        // An invalid phone number returns here, before any loading dialog is shown or request is
        // sent.
        if (!PhoneValidator.checkPhone(findViewById(ViewIds.phoneEditText))) {
            return
        }
        showLoadingDialog("发送中...", true)
        UserApiHolder().getUserApi().sendVerifyCode(findViewById<EditText>(ViewIds.phoneEditText).text.toString()).compose(IoMainScheduler())
            .subscribe({
                if (it.success) {
                    // The countdown starts only after a successful send, so a failed send leaves
                    // the button available for another try.
                    findViewById<CountdownButton>(ViewIds.countdownBtn).startCountdown()
                }else{
                    shortShow(it.msg)
                }
                hideLoadingDialog()
            },{
                // Error handling runs only for a non-null throwable, which is turned into
                // user-facing text by ErrorMessages.
                it?.run {
                    hideLoadingDialog()
                    shortShow(ErrorMessages.toErrorMessage(this))
                }
            })
    }

    /**
     * 输入校验
     */
    private fun checkInputValid(): Boolean {
        // Because && short-circuits, the checks run in order (phone, code, password, confirmation)
        // and stop at the first failure; the confirmation is checked against the first password
        // field.
        return PhoneValidator.checkPhone(findViewById(ViewIds.phoneEditText)) && PhoneValidator.checkVerifyCode(findViewById(
            ViewIds.verifyCodeEditText)) && PhoneValidator.checkPassword(findViewById(ViewIds.pawsswordEditText))&& PhoneValidator.checkPasswordConfirm(findViewById(
            ViewIds.pawsswordEditText),findViewById(ViewIds.pawsswordAgaginEditText))

    }

    /**
     * 输入校验通过后，对新密码做hash并提交重置密码请求
     */
    private fun submitPasswordReset() {
        if (!checkInputValid()) {
            return
        }
        showLoadingDialog("加载中...", true)
        "${findViewById<EditText>(ViewIds.pawsswordEditText).text.toString().trim()}".handleText()

        // The new password is sent as the Md5Hasher digest of the field's text rather than the
        // plain text.
        UserApiHolder().getUserApi()
            .resetPassword(findViewById<EditText>(ViewIds.phoneEditText).text.toString(),findViewById<EditText>(ViewIds.verifyCodeEditText).text.toString(),Md5Hasher.digestMd5(findViewById<EditText>(ViewIds.pawsswordEditText).text.toString())).compose(IoMainScheduler())
            .subscribe({
                hideLoadingDialog()
                shortShow(it.msg)
                // The server message is shown in either case, but the screen closes only when the
                // reset succeeds.
                if (it.success) {
                    finish()
                }
            },{
                it?.run {
                    shortShow(ErrorMessages.toErrorMessage(this))
                    hideLoadingDialog()
                }

            })

    }

    /**
     * Each password field needs both listeners: the click listener covers tapping a field that
     * already has focus, and the focus listener covers a field gaining focus. Each event shows a
     * new dialog bound to that field.
     */
    override fun initData() {
        //给密码输入框添加点击事件
        findViewById<EditText>(ViewIds.pawsswordEditText).setOnClickListener { v ->
            SafeKeyboardDialog(this,R.style.keyCommonStyle,findViewById<EditText>(ViewIds.pawsswordEditText)).show()
        }
        findViewById<EditText>(ViewIds.pawsswordEditText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                SafeKeyboardDialog(this,R.style.keyCommonStyle,findViewById<EditText>(ViewIds.pawsswordEditText)).show()
            }
        }

        findViewById<EditText>(ViewIds.pawsswordAgaginEditText).setOnClickListener { v ->
            SafeKeyboardDialog(this,R.style.keyCommonStyle,findViewById<EditText>(ViewIds.pawsswordAgaginEditText)).show()
        }
        findViewById<EditText>(ViewIds.pawsswordAgaginEditText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                SafeKeyboardDialog(this,R.style.keyCommonStyle,findViewById<EditText>(ViewIds.pawsswordAgaginEditText)).show()
            }
        }
    }

    override fun initView() {
        StatusBarUtils.setDarkMode(this, false)
        // Both buttons report to this activity's onClick, which tells them apart by view id.
        findViewById<CountdownButton>(ViewIds.countdownBtn).bindThrottledClick(this)
        bindThrottledClick(findViewById<Button>(ViewIds.btn_login), this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.countdownBtn -> {
                requestVerifyCode()
            }
            R.id.btn_login -> {
                submitPasswordReset()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it doesn't keep running after the screen is gone.
        findViewById<CountdownButton>(ViewIds.countdownBtn).cancelCountdown()
    }
}
