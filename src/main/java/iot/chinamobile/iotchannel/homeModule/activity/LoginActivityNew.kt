/*
 * Runs the login screen, which has two modes: password plus a captcha image, and phone number plus
 * an SMS code. initView wires the views and prefills stored input, and the mode radio group
 * decides which controls show. A login click checks permission and input, then calls the user API
 * on an IO thread with results handled on the main thread. On success it stores the token and
 * phone number, fetches the user's permissions, caches them as a flag map, opens MainActivity and
 * finishes. The uuid field links each captcha image to the password login request that follows it.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import pritania.kotlin.netlibrary.BaseResponse2
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.utils.StatusBarUtils
import pritania.kotlin.netlibrary.utils.SystemInfo

import com.qw.soul.permission.SoulPermission
import com.squareup.picasso.Picasso

import app.user.UserApiHolder

import error.handling.ErrorMessages

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.constants.UserPermissionExpressionValue
import iot.chinamobile.iotchannel.h5Module.activity.WebViewActivity
import iot.chinamobile.iotchannel.homeModule.bean.UserPermissionBean
import iot.chinamobile.iotchannel.homeModule.helper.Md5Hasher
import iot.chinamobile.iotchannel.homeModule.helper.PhoneValidator
import iot.chinamobile.iotchannel.utils.CacheUtils
import iot.chinamobile.iotchannel.utils.CountdownButton
import iot.chinamobile.iotchannel.utils.UpdateChecker
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.safe.SafeKeyboardDialog

/**
 * Acts as its own click listener and mode-change listener, so onClick and onCheckedChanged
 * dispatch on view ids.
 */
class LoginActivityNew : BaseActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Sent with loginByPassword and used as the query key of the captcha image URL; refreshCaptcha
     * replaces it, so the uuid sent always belongs to the last image loaded.
     */
    private var uuid = getUUID()
    /**
     * Accepts 8 to 16 characters that have at least three of four kinds: lowercase, uppercase,
     * digit and non-word character. For example, "Abcdefg1" passes through the last alternative,
     * but "abcdefg1" has only lowercase letters and digits, so it fails.
     */
    private val passwordPattern = "((^(?=.*[a-z])(?=.*[A-Z])(?=.*\\W)[\\da-zA-Z\\W]{8,16}$)|(^(?=.*\\d)(?=.*[A-Z])(?=.*\\W)[\\da-zA-Z\\W]{8,16}$)|(^(?=.*\\d)(?=.*[a-z])(?=.*\\W)[\\da-zA-Z\\W]{8,16}$)|(^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[\\da-zA-Z\\W]{8,16}$))"

    override fun layoutId(): Int {
        return R.layout.activity_login_new
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        StatusBarUtils.setLightStatusBar(this, false)

        // Shows the app's version name from SystemInfo after a fixed label.
        findViewById<TextView>(R.id.version_value)!!.text = "当前版本：V${SystemInfo.getVersionName(this)}"
        findViewById<RadioGroup>(R.id.login_mode)!!.setOnCheckedChangeListener(this)
        bindThrottledClick(findViewById<Button>(R.id.btn_login)!!, this)
        bindThrottledClick(findViewById<TextView>(R.id.tv_forget_password)!!, this)
        bindThrottledClick(findViewById<TextView>(R.id.tv_agreement)!!, this)
        bindThrottledClick(findViewById<ImageView>(R.id.iv_ver_code)!!, this)
        findViewById<CountdownButton>(R.id.countdownBtn_msg_log)!!.bindThrottledClick(this)

        // Switches the password field between masked and plain text, then moves the cursor to the
        // end so typing goes on after the existing text.
        findViewById<CheckBox>(R.id.cb_show_pwd)!!.setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<EditText>(R.id.edt_pwd)!!.transformationMethod =
                if (!isChecked) {
                    PasswordTransformationMethod.getInstance()
                } else {
                    HideReturnsTransformationMethod.getInstance()
                }
            findViewById<EditText>(R.id.edt_pwd)!!.setSelection(findViewById<EditText>(R.id.edt_pwd)!!.getText().length);
        }

        // Loads a captcha at startup so the first password attempt has an image that matches the
        // current uuid.
        refreshCaptcha()
        // Prefills the phone field from the value saved by a successful login.
        SpUtils.getUserName(this, "login_user_name")?.let {
            findViewById<EditText>(R.id.et_phone)!!.setText(it)
        }
        SpUtils.getPassword(this, "login_user_pwd")?.let {
            findViewById<EditText>(R.id.edt_pwd)!!.setText(it)
        }
        // CacheUtils decides when the agreement box must be ticked again; unticking it makes
        // validateInput block login until the user ticks it.
        if (CacheUtils.shouldResetAgreement()) {
            findViewById<CheckBox>(R.id.cb_read)!!.isChecked = false
        }

        // A click and a focus gain both open a new SafeKeyboardDialog bound to the password field.
        findViewById<EditText>(R.id.edt_pwd)!!.setOnClickListener {
            SafeKeyboardDialog(
                this,
                R.style.keyCommonStyle,
                findViewById<EditText>(R.id.edt_pwd)!!
            ).show()
        }

        findViewById<EditText>(R.id.edt_pwd)!!.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                SafeKeyboardDialog(
                    this,
                    R.style.keyCommonStyle,
                    findViewById<EditText>(R.id.edt_pwd)!!
                ).show()
            }
        }
    }

    override fun start() {
        // Runs a version check through UpdateChecker once the screen starts.
        UpdateChecker(this).checkVersion(false)
    }

    override fun initData() {
    }

    /**
     * Shows the password row and captcha image in password mode, or the SMS countdown button in
     * phone mode. The code field is cleared on each switch because it holds the captcha text in
     * one mode and the SMS code in the other.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.phone_login -> {
                findViewById<RelativeLayout>(R.id.ll_password)!!.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_ver_code)!!.visibility = View.GONE
                findViewById<CountdownButton>(R.id.countdownBtn_msg_log)!!.visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_verify_code)!!.setText("")
            }

            R.id.pwd_login -> {
                findViewById<RelativeLayout>(R.id.ll_password)!!.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_ver_code)!!.visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_verify_code)!!.setText("")
                findViewById<CountdownButton>(R.id.countdownBtn_msg_log)!!.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        // The intent targets WebViewActivity but is started only for the agreement item.
        val intent = Intent(this, WebViewActivity::class.java)
        when (v.id) {
            R.id.btn_login -> {
                // The selected radio button, not the visible controls, decides which login call
                // runs.
                if (findViewById<RadioGroup>(R.id.login_mode)!!.checkedRadioButtonId == R.id.pwd_login) {
                    loginWithPassword()
                } else {
                    loginWithSmsCode()
                }
            }

            R.id.iv_ver_code -> refreshCaptcha()

            R.id.tv_agreement -> {
                // Opens the bundled privacy page from app assets with the web view's title bar
                // hidden.
                startActivity(intent.putExtra(WebViewActivity.INTENT_TITLE, "隐私政策")
                    .putExtra(WebViewActivity.INTENT_URL, "file:///android_asset/privacy.html")
                    .putExtra(WebViewActivity.INTENT_SHOW_TITLE, false))
            }

            R.id.tv_forget_password -> startActivity(FetchPwdActivity::class.java)

            R.id.countdownBtn_msg_log -> sendSmsCode()
        }
    }

    /**
     * Password mode. If READ_PHONE_STATE is missing, a dialog leads to the settings page and
     * nothing is sent. The password goes out as an MD5 digest together with the captcha text and
     * the current uuid.
     */
    private fun loginWithPassword() {
        if (!checkPermission("android.permission.READ_PHONE_STATE")) return
        if (!validateInput()) return

        showLoadingDialog("登录中...", true)
        val subScription = UserApiHolder().getUserApi()
            .loginByPassword(uuid,
                findViewById<EditText>(R.id.et_phone)!!.text.toString(),
                Md5Hasher.digestMd5(findViewById<EditText>(R.id.edt_pwd)!!.text.toString()),
                findViewById<EditText>(R.id.et_verify_code)!!.text.toString(), Constact.APP_LOGIN_TYPE
            )
            .compose(IoMainScheduler())
            .subscribe({ bean: BaseResponse2 ->
                if (bean.signIn) {
                    SpUtils.putToken(this, bean.token, "login_user_authorization")
                    // Writes an empty string under the stored password key after each password
                    // login.
                    SpUtils.putPassword(
                        this,
                        "login_user_pwd",
                        ""
                    )
                    SpUtils.putUserName(
                        this, "login_user_name",
                        findViewById<EditText>(R.id.et_phone)!!.text.toString()
                    )
                    loadUserPermissions()
                } else {
                    hideLoadingDialog()
                    shortShow(bean.msg)
                    refreshCaptcha()
                }

            }) { throwable: Throwable? ->
                throwable?.also {
                    shortShow(ErrorMessages.toErrorMessage(it))
                    hideLoadingDialog()
                    refreshCaptcha()
                }
            }
        // Registered with the base activity's subscription list together with the other login
        // request.
        addSubscription(subScription)
    }

    /**
     * Phone mode. A missing phone-state permission only shows a toast, unlike the dialog in the
     * password path. No uuid or password is sent, only the phone number and the SMS code.
     */
    private fun loginWithSmsCode() {
        if (!hasPhoneStatePermission()) {
            shortShow("请手动授予该应用使用手机状态权限")
            return
        }
        if (!validateInput()) return

        showLoadingDialog("登录中...", true)
        val subScription = UserApiHolder().getUserApi()
            .loginBySms(
                findViewById<EditText>(R.id.et_phone)!!.text.toString(),
                findViewById<EditText>(R.id.et_verify_code)!!.text.toString(), Constact.APP_LOGIN_TYPE
            )
            .compose(IoMainScheduler())
            .subscribe({ bean: BaseResponse2 ->
                if (bean.signIn) {
                    SpUtils.putToken(this, bean.token, "login_user_authorization")
                    SpUtils.putUserName(
                        this, "login_user_name",
                        findViewById<EditText>(R.id.et_phone)!!.text.toString()
                    )
                    loadUserPermissions()
                } else {
                    hideLoadingDialog()
                    shortShow(bean.msg)
                    // Reloads the captcha image even though it is hidden in this mode.
                    refreshCaptcha()
                }
            }) { throwable: Throwable? ->
                throwable?.also {
                    shortShow(ErrorMessages.toErrorMessage(it))
                    hideLoadingDialog()
                    refreshCaptcha()
                }
            }
        addSubscription(subScription)
    }

    /**
     * Requests an SMS code for the phone number once PhoneValidator accepts it. The countdown
     * starts only when the response reports success, so a failed send leaves the button ready to
     * use again.
     */
    private fun sendSmsCode() {
        if (!PhoneValidator.isValid(findViewById<EditText>(R.id.et_phone)!!)) return

        showLoadingDialog("发送中...", true)
        UserApiHolder().getUserApi()
            .sendSmsCode(findViewById<EditText>(R.id.et_phone)!!.text.toString())
            .compose(IoMainScheduler())
            .subscribe({ bean: BaseResponse2 ->
                if (bean.success) {
                    findViewById<CountdownButton>(R.id.countdownBtn_msg_log)!!.startCountdown()
                } else {
                    shortShow(bean.msg)
                }
                hideLoadingDialog()
            }) { throwable: Throwable? ->
                throwable?.also {
                    shortShow(ErrorMessages.toErrorMessage(it))
                    hideLoadingDialog()
                }
            }
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing one message. Password
     * emptiness and format are checked only in password mode. A non-empty code and a ticked
     * agreement box are needed in both modes.
     */
    private fun validateInput(): Boolean {
        if (!PhoneValidator.isValid(findViewById<EditText>(R.id.et_phone))) return false

        if (findViewById<RadioGroup>(R.id.login_mode)!!.checkedRadioButtonId == R.id.pwd_login) {
            if (findViewById<EditText>(R.id.edt_pwd)!!.text.toString().trim().isEmpty()) {
                shortShow("密码不能为空")
                return false
            }
            // The untrimmed text is matched, so leading or trailing characters count toward the 8
            // to 16 length limit.
            if (!findViewById<EditText>(R.id.edt_pwd)!!.text.toString().matches(Regex(passwordPattern))) {
                shortShow("密码格式为:8-16位字符，包含大小写字母、数字以及标点符号（不含空格）至少三种")
                return false
            }
        }

        if (findViewById<EditText>(R.id.et_verify_code)!!.text.toString().length == 0) {
            shortShow("请输入验证码")
            return false
        }
        if (!findViewById<CheckBox>(R.id.cb_read)!!.isChecked) {
            shortShow("请先阅读并勾选隐私政策")
            return false
        }
        return true
    }

    /**
     * Returns false and shows a confirm dialog whose listener opens the app settings page.
     */
    private fun checkPermission(permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ConfirmDialog().showDoubleDialog(this, PermissionDialogListener(), "取消", "确定", "请前往设置开启电话、设备信息权限,否则登录功能无法正常使用").show()
            return false
        }
        return true
    }

    private fun hasPhoneStatePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Makes a new uuid and loads the image for it from the captcha endpoint. If loading fails, the
     * error image is shown. No load starts once the activity is finishing.
     */
    private fun refreshCaptcha() {
        uuid = getUUID()
        val url = Constact.getBaseUrl() + "csm-api/captcha?uuid=" + uuid
        if (!this@LoginActivityNew.isFinishing) {
            Picasso.with(this@LoginActivityNew).load(url).apply {
                error(R.mipmap.ic_image_error)
                into(findViewById<ImageView>(R.id.iv_ver_code))
            }
        }
    }


    /**
     * Maps the server's permission list onto a copy of the full permission table, setting to 1
     * every key that matches a returned expression. Keys with no match keep their default value.
     * The map is saved inside the loop, so the last write holds every match. An empty table means
     * nothing is saved.
     */
    private fun loadUserPermissions() {
        UserApiHolder().getUserApi().getUserPermissions()
            .compose(IoMainScheduler()).subscribe(object :
                ResponseObserver<java.util.ArrayList<UserPermissionBean>>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: java.util.ArrayList<UserPermissionBean>) {
                    HashMap(UserPermissionExpressionValue.appPermissionAll).apply {
                        forEach { entry ->
                            data.forEach { bean ->
                                if (entry.key == bean.expression) {
                                    this[entry.key] = 1
                                }
                            }

                            CacheUtils.saveMap("key_user_permission", this)
                        }
                    }
                    // MainActivity opens only after the permissions are cached; finish removes the
                    // login screen from the back stack.
                    hideLoadingDialog()
                    val intent = Intent(this@LoginActivityNew, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
    }

    /**
     * Returning to this screen always loads a new captcha and uuid.
     */
    override fun onRestart() {
        super.onRestart()
        refreshCaptcha()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays; it is
        // added before super.onCreate runs.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SECURE
        )
        super.onCreate(savedInstanceState)
    }

    /**
     * Back just closes this screen.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Ignores both arguments and opens the app's system settings page each time it is called.
     */
    class PermissionDialogListener : ConfirmDialog.OnCompleteListener {
        override fun onClickComplete(content: String?, btn: String?) {
            SoulPermission.getInstance().goApplicationSettings()
        }
    }
}
