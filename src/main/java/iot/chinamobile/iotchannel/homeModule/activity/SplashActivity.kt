/*
 * Runs the launch screen. On start it fetches a signature string from the user API, decrypts it,
 * parses it as a Signature and asks SignatureVerifier to compare it with the installed APK's
 * SHA-1. A match leads to a permission request. Once that request resolves either way, a 500 ms
 * delay sends the user to MainActivity if a stored login token exists, or to LoginActivityNew if
 * not. A network error, a null decryption result or a mismatch shows a single-button dialog that
 * closes the screen instead.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.content.Intent
import android.graphics.Color
import app.user.UserApiHolder
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.SpUtils
import pritania.kotlin.netlibrary.utils.StatusBarUtils
import com.google.gson.Gson
import com.qw.soul.permission.SoulPermission
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.bean.Signature
import iot.chinamobile.iotchannel.utils.CryptoUtils
import iot.chinamobile.iotchannel.utils.SignatureVerifier
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callback.CheckRequestPermissionsListener

class SplashActivity : BaseActivity() {
    override fun initData() {
        StatusBarUtils.setStatusBarColor(window, Color.WHITE)
    }

    override fun initView() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * The whole flow starts here, and nothing navigates until the asynchronous signature result
     * arrives.
     */
    override fun start() {
        checkSignature()
    }

    /**
     * 校验签名
     */
    private fun checkSignature(){
        // Results come back through the ResponseObserver callbacks, and each path leads to either
        // requestPermissions or showErrorDialog.
        UserApiHolder().getUserApi().getSignature()
            .compose(IoMainScheduler())
            .subscribe(object :ResponseObserver<String>(){
                override fun handleData(data: String) {
                    val info = CryptoUtils.decrypt(data, "YOUR_SIGNATURE_KEY")
                    // A null decryption result is treated the same as a failed signature match.
                    if (info!=null){
                        val signature = Gson().fromJson<Signature>(info,Signature::class.java)
                        if (SignatureVerifier.verifyApkSha1(this@SplashActivity,signature.signature)){
                            requestPermissions()
                        }else{
                            showErrorDialog()
                        }
                    }else{
                        showErrorDialog()
                    }
                }

                // A failed request also blocks entry, so the app does not move on without a
                // matching signature.
                override fun showError(errorMsg: String) {
                    showErrorDialog()
                }
            })
    }

    private fun showErrorDialog(){
        ConfirmDialog().showSingleDialog(this, object : ConfirmDialog.OnCompleteListener {
            override fun onClickComplete(content: String?, btn: String?) {
                // Confirming the dialog finishes this activity, so the user does not continue past
                // the splash screen.
                finish()
            }


        }, "确定", "应用校验异常，请前往官方下载").show()
    }

    private fun requestPermissions() {
        SoulPermission.getInstance().checkAndRequestPermissions(
            Permissions.build(
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_PHONE_STATE",
                "android.permission.CAMERA"
            ),
            object : CheckRequestPermissionsListener {
                override fun onAllPermissionOk(allPermissions: Array<out Permission>) {
                    delay()
                }

                // Denied permissions do not stop the flow, because both outcomes lead to the same
                // delayed navigation.
                override fun onPermissionDenied(refusedPermissions: Array<out Permission>) {
                    delay()
                }

            })
    }

    fun delay() {
        // Posting the call on the decor view delays navigation by 500 ms without blocking the
        // thread.
        window.decorView.postDelayed(
            {navigateNext()},
            500
        )
    }

    private fun navigateNext() {
        // A null or empty token under this key counts as logged out. Both branches finish the
        // splash, so Back does not return to it.
        if (SpUtils.getToken("login_user_authorization") != null && SpUtils.getToken("login_user_authorization").isNotEmpty()) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this, LoginActivityNew::class.java))
            finish()
        }
    }
}
