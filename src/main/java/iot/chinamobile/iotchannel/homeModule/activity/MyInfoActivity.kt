/*
 * Shows the signed-in user's profile and settings rows, and runs logout. The AccountInfo passed in
 * the "intent_data" extra decides which cash-related rows appear; when it has status 1 and type 2,
 * certification status is loaded from HomeViewModel on every resume and shown through an observer.
 * Logout asks for confirmation, then quitApp calls the server logout, and logout() clears local
 * session state and restarts at the login screen.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.user.UserApiHolder
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.utils.StatusBarUtils
import pritania.kotlin.netlibrary.utils.SystemInfo
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.h5Module.activity.WebViewActivity
import iot.chinamobile.iotchannel.homeModule.bean.UserInfoBean
import iot.chinamobile.iotchannel.homeModule.model.AccountInfo
import iot.chinamobile.iotchannel.homeModule.model.SignInfo
import iot.chinamobile.iotchannel.homeModule.viewModel.HomeViewModel
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.BankListActivity
import iot.chinamobile.iotchannel.remunerationForCashModule.activity.PwVerifyActivity
import iot.chinamobile.iotchannel.utils.UpdateChecker
import iot.chinamobile.iotchannel.widget.ConfirmDialog

class MyInfoActivity : BaseActivity(), View.OnClickListener {

    var listView: ListView? = null

    /**
     * Stays a default AccountInfo when the extra is missing, and initView reads its status to
     * choose which rows appear.
     */
    private var accountInfo: AccountInfo = AccountInfo()
    /**
     * Null until the view model first posts a value; it is passed as-is to CertificationActivity,
     * so a tap before loading sends null.
     */
    private var signInfo: SignInfo? = null
    private lateinit var viewModel: HomeViewModel
    override fun layoutId(): Int {
        return R.layout.activity_my_info
    }

    override fun start() {

    }

    /**
     * Clears the Flutter setup, token, preferences and permission data before opening login, so
     * the new screen starts with no session left.
     */
    private fun logout() {
        MyApplication.instance.destroyFlutter()
        MyApplication.instance.setToken(null)
        SpUtils.clear()
        MyApplication.instance.permissionData = null
        // NEW_TASK together with CLEAR_TASK empties the current task, so Back cannot return to
        // screens from the signed-in session.
        val intent = Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.setClass(this, LoginActivityNew::class.java)
        hideLoadingDialog()
        startActivity(intent)
        finish()
    }

    private fun observeSignInfo() {
        viewModel.signInfo.observe(this) {
            if (it != null) {
                signInfo = it
                // A signed value of 0 shows the uncertified label; any other value shows the
                // certified one.
                findViewById<TextView>(R.id.tv_certification).text = if (it.signed == 0) "未认证" else "已认证"
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showUserInfo(user: UserInfoBean) {
        val userName = user.username
        // Mask the middle digits of mobile numbers
        if (userName.length == 11 && userName.substring(0,1) == "1" && userName.substring(1,2)!="2"){
            findViewById<TextView>(R.id.tv_mobile_number)?.apply {
                text = userName.substring(0, 3) + "****" + userName.substring(7,userName.length)
            }
        } else{
            findViewById<TextView>(R.id.tv_mobile_number)?.apply {
                text = userName
            }
        }
        findViewById<TextView>(R.id.tv_name)?.apply {
            text = user.realname
        }
        findViewById<TextView>(R.id.tv_empno)?.apply {
            text = user.deptName
        }
    }

    override fun initData() {
        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        intent.getSerializableExtra("intent_data")?.let {
            // The extra must be an AccountInfo; any other Serializable makes this cast throw.
            accountInfo = it as AccountInfo
        }
        StatusBarUtils.setTranslucent(this)
        StatusBarUtils.setDarkFont(this, false)
        observeSignInfo()
    }

    override fun initView() {
        // Cash password and bank rows need status 1, and the real-name row also needs type 2, the
        // same condition onResume uses to load sign info.
        if (accountInfo.status == 1) {
            findViewById<View>(R.id.line_bind_card).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_real_name).visibility = if (accountInfo.type == 2) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.tv_modify_cash_pw).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_my_bank).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.line_bind_card).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_real_name).visibility = View.GONE
            findViewById<TextView>(R.id.tv_modify_cash_pw).visibility = View.GONE
            findViewById<TextView>(R.id.tv_my_bank).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.layout_check_update).setOnClickListener(this)
        findViewById<TextView>(R.id.layout_modify_pwd).setOnClickListener(this)
        findViewById<TextView>(R.id.layout_myinfo_share).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_privacy).setOnClickListener(this)
        findViewById<TextView>(R.id.layout_myinfo_logout).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_modify_cash_pw).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_my_bank).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_real_name).setOnClickListener(this)
        // When no user is held by the application, a failure toast is shown and the profile fields
        // keep their layout text.
        MyApplication.instance.userBean?.let {
            showUserInfo(it)
        } ?: shortShow("个人信息获取失败")


        findViewById<TextView>(R.id.tv_app_version).text = "v" + SystemInfo.getVersionName(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.layout_myinfo_logout -> {
                ConfirmDialog().showDoubleDialog(
                    this, object : ConfirmDialog.OnCompleteListener {
                        override fun onClickComplete(content: String?, btn: String?) {
                            quitApp()
                        }
                    }, "取消", "确定", "是否确定退出登录？", ""
                ).show()
            }
            R.id.tv_modify_cash_pw->{
                startActivity(PwVerifyActivity::class.java)
            }
            R.id.tv_my_bank->{
                Intent(this,BankListActivity::class.java).putExtra("intent_data", accountInfo).let {
                    startActivity(it)
                }
            }
            R.id.rl_real_name -> {
                // signInfo may still be null here if the load in onResume has not delivered yet.
                Intent(this,CertificationActivity::class.java).putExtra("intent_data", signInfo).let {
                    startActivity(it)
                }
            }
            R.id.layout_myinfo_share -> {
                startActivity(ShareQRActivity::class.java)
            }
            R.id.layout_privacy -> {
                startActivity(
                    Intent(this, WebViewActivity::class.java)
                        .putExtra(WebViewActivity.INTENT_TITLE, "隐私政策")
                        .putExtra(WebViewActivity.INTENT_URL, "file:///android_asset/privacy.html")
                        .putExtra(WebViewActivity.INTENT_SHOW_TITLE, false)
                )
            }
            R.id.layout_modify_pwd -> {
                startActivity(ModifyPwdActivity::class.java)
            }
            R.id.layout_check_update -> {
                UpdateChecker(this).checkVersion(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume lets the certification label refresh after the user returns
        // from CertificationActivity.
        if (accountInfo.status == 1 && accountInfo.type == 2) {
            viewModel.loadSignInfo()
        }
    }

    fun quitApp() {
        showLoadingDialog("注销中", false)
        // The token is read from preferences before logout() clears them.
        val map = mapOf("token" to SpUtils.getString("login_user_authorization"))
        // Both the success and error callbacks call logout(), so local sign-out happens even when
        // the server request fails; logout() also hides the loading dialog shown above.
        UserApiHolder().getUserApi().requestLogout(map).compose(IoMainScheduler()).subscribe({
            logout()
        }, {
            logout()
        })
    }
}
