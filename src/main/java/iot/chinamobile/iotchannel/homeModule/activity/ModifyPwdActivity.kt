/*
 * Handles a password change using three fields: old, new and confirm. Each field opens a
 * SafeKeyboardDialog when it is clicked or gains focus. Submit validates the fields locally, then
 * sends MD5 digests of the old and new passwords, with the stored token and the user id, to
 * updatePassword. On success it drops the token and every SpUtils value and restarts the app at
 * LoginActivityNew in a fresh task. onCreate marks the window secure before anything else runs.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import app.user.UserApiHolder

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.SpUtils

import error.handling.ErrorMessages

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.helper.Md5Hasher
import iot.chinamobile.iotchannel.widget.safe.SafeKeyboardDialog

class ModifyPwdActivity : BaseActivity(), View.OnClickListener {

    /**
     * Accepts 8–16 characters drawn from digits, letters and non-word characters. Each of the four
     * alternatives requires three of the four classes: lowercase, uppercase, digit, non-word. For
     * example, "Abcdefg1" passes (upper, lower, digit), but "abcdefg1" fails because it has only
     * two classes.
     */
    private val passwordRegex = "((^(?=.*[a-z])(?=.*[A-Z])(?=.*\\W)[\\da-zA-Z\\W]{8,16}$)|(^(?=.*\\d)(?=.*[A-Z])(?=.*\\W)[\\da-zA-Z\\W]{8,16}$)|(^(?=.*\\d)(?=.*[a-z])(?=.*\\W)[\\da-zA-Z\\W]{8,16}$)|(^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[\\da-zA-Z\\W]{8,16}$))"

    override fun layoutId(): Int {
        return  R.layout.activity_modify_pwd
    }

    override fun initData() {
        // Submit and back both reach onClick through bindThrottledClick rather than a plain
        // listener.
        bindThrottledClick(findViewById(R.id.btn_submit),this)
        bindThrottledClick(findViewById(R.id.iv_action_back),this)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title_q).setText("修改密码")
        // The checkbox switches masking for the old-password field only.
        findViewById<CheckBox>(R.id.cb_see).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<EditText>(R.id.verifycodeEditText).setTransformationMethod(
                if (!isChecked) PasswordTransformationMethod.getInstance() else HideReturnsTransformationMethod.getInstance()
            )
            // Moves the cursor back to the end after the transformation method is swapped.
            findViewById<EditText>(R.id.verifycodeEditText).setSelection(findViewById<EditText>(
                R.id.verifycodeEditText
            ).text.length)
        }
    }

    override fun start() {
        // Every click or focus gain creates a new SafeKeyboardDialog bound to this field, and the
        // same pattern repeats for the two new-password fields.
        findViewById<EditText>(R.id.verifycodeEditText).setOnClickListener { v->
        val safeKeyboard = SafeKeyboardDialog(this,R.style.keyCommonStyle,findViewById<EditText>(R.id.verifycodeEditText))
        safeKeyboard.show()
         }
        findViewById<EditText>(R.id.verifycodeEditText).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    val safeKeyboard = SafeKeyboardDialog(this, R.style.keyCommonStyle, findViewById<EditText>(
                        R.id.verifycodeEditText
                    ))
                    safeKeyboard.show()
                }
            }
        findViewById<EditText>(R.id.pawsswordEditText).setOnClickListener { v->
            val safeKeyboard = SafeKeyboardDialog(this, R.style.keyCommonStyle, findViewById<EditText>(
                R.id.pawsswordEditText
            ))
            safeKeyboard.show()
        }
        findViewById<EditText>(R.id.pawsswordEditText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                val safeKeyboard = SafeKeyboardDialog(this, R.style.keyCommonStyle, findViewById<EditText>(
                    R.id.pawsswordEditText
                ))
                safeKeyboard.show()
            }
        }
        findViewById<EditText>(R.id.pawsswordAgaginEditText).setOnClickListener { v->
            val safeKeyboard = SafeKeyboardDialog(this, R.style.keyCommonStyle, findViewById<EditText>(
                R.id.pawsswordAgaginEditText
            ))
            safeKeyboard.show()
        }
        findViewById<EditText>(R.id.pawsswordAgaginEditText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                val safeKeyboard = SafeKeyboardDialog(this, R.style.keyCommonStyle, findViewById<EditText>(
                    R.id.pawsswordAgaginEditText
                ))
                safeKeyboard.show()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_submit -> {
                //修改密码提交
                if (findViewById<EditText>(R.id.verifycodeEditText).text.toString().length == 0) {
                    shortShow("原密码不能为空")
                    return
                }

                if (!(findViewById<EditText>(R.id.verifycodeEditText).text.toString()
                        .matches(passwordRegex.toRegex()))
                ) {
                    shortShow("旧密码格式错误，请输入8-16位字符，包含大小写字母、数字以及标点符号（不含空格）至少三种")
                    return
                }

                if (findViewById<EditText>(R.id.pawsswordEditText).text.toString().length == 0) {
                    shortShow("新密码不能为空")
                    return
                }

                if (!(findViewById<EditText>(R.id.pawsswordEditText).text.toString()
                        .matches(passwordRegex.toRegex()))
                ) {
                    shortShow("密码格式错误，请输入8-16位字符，包含大小写字母、数字以及标点符号（不含空格）至少三种")
                    return
                }

                if (findViewById<EditText>(R.id.pawsswordAgaginEditText).text.toString().length == 0) {
                    shortShow("确认密码不能为空")
                    return
                }

                if (!findViewById<EditText>(R.id.pawsswordEditText).text.toString().equals(findViewById<EditText>(R.id.pawsswordAgaginEditText).text.toString())) {
                    shortShow("新密码和确认密码不一致")
                    return
                }

                //请求修改密码接口
                showLoadingDialog("修改提交中", false)


                // The user id comes from the application's user bean. If it is null, submit ends
                // here without sending a request.
                val applicationBean = MyApplication.instance.getUserBean()
                        ?: return
                val userApi = UserApiHolder().getUserApi()
                // Only MD5 digests of the two passwords are sent, along with the token read from
                // the login key in SpUtils.
                userApi.updatePassword(SpUtils.getToken("login_user_authorization"),applicationBean.id,Md5Hasher.digestMd5(findViewById<EditText>(R.id.verifycodeEditText).text.toString()),Md5Hasher.digestMd5(findViewById<EditText>(R.id.pawsswordEditText).text.toString())).compose(IoMainScheduler())
                    .subscribe({ response ->
                        if (response.success){
                            shortShow("密码修改成功，请重新登陆")
                            // Clearing the in-memory token and all SpUtils values forces a fresh
                            // login.
                            MyApplication.instance.setToken(null)
                            SpUtils.clear()

                            // CLEAR_TASK with NEW_TASK removes this screen and the rest of the
                            // task, so back cannot return to the signed-in screens.
                            val intent = Intent()
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.setClass(this, LoginActivityNew::class.java)
                            startActivity(intent)
                        }else{
                            shortShow(response.msg)
                        }
                        // The loading dialog is hidden after both the success and the failure
                        // branch.
                        hideLoadingDialog()
                    },{error ->
                        hideLoadingDialog()
                        // Transport or parse errors are turned into display text by ErrorMessages.
                        shortShow(ErrorMessages.toErrorMessage(error))

                    })
            }
            R.id.iv_action_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * FLAG_SECURE is added before super.onCreate, so the window is marked secure before the base
     * class builds the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //不允许截屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        super.onCreate(savedInstanceState)
    }

}
