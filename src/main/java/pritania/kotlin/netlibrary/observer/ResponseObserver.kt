/*
 * Observer for single-object responses that routes each BaseResponse by its code. Code 1 passes
 * the body to handleData, codes 0 and 402 report the message through showError, and 401 shows the
 * login-expired toast and opens the activity named in redirectToLogin. Any other code is ignored.
 * Stream errors reach onFailure as text, which is toasted only when non-empty and then always
 * handed to showError.
 */
package pritania.kotlin.netlibrary.observer

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import pritania.kotlin.netlibrary.AppContext
import pritania.kotlin.netlibrary.BaseResponse
import pritania.kotlin.netlibrary.NetLibResources
import pritania.kotlin.netlibrary.base.BaseObserver
import io.reactivex.disposables.Disposable

abstract class ResponseObserver<T> : BaseObserver<BaseResponse<T>>() {
    protected abstract fun handleData(data: T)
    protected abstract fun showError(errorMsg: String)
    private fun redirectToLogin() {
        Toast.makeText(AppContext.getApplication()!!.applicationContext, NetLibResources.Strings.Loginexpired, Toast.LENGTH_SHORT).show()
        val intentLogin = Intent(AppContext.getApplication()!!.applicationContext, Class.forName("iot.chinamobile.iotchannel.homeModule.activity.LoginActivityNew"))

        // Assigning flags replaces any set before. NEW_TASK is required when starting from the
        // application context, and CLEAR_TASK clears the existing task.
        intentLogin.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        AppContext.getApplication()!!.startActivity(intentLogin)
    }

    override fun onFinish() {

    }

    override fun onDisposable(d: Disposable) {

    }

    override fun onFailure(errorMsg: String) {
        if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(AppContext.getApplication()!!.applicationContext, errorMsg, Toast.LENGTH_SHORT).show()
        }
        showError(errorMsg)
    }

    override fun onSuccess(data: BaseResponse<T>) {
        when (data.code) {
            // message is nullable here, so codes 0 and 402 fall back to a fixed text instead of
            // passing null to showError.
            0 -> if (data.message != null) {
                showError(data.message!!)
            } else {
                showError("未知错误")
            }
            1 -> handleData(data.body)
            401 -> redirectToLogin()
            402 -> if (data.message != null) {
                showError(data.message!!)
            } else {
                showError("未知错误")
            }
        }
    }

}
