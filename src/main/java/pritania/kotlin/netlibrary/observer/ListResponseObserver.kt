/*
 * Observer for list responses that routes each BaseListResponse by its code. Code 1 hands the body
 * to handleData, codes 0 and 402 pass the message to showError, and 401 shows the login-expired
 * toast and opens the activity named in redirectToLogin. Any other code is ignored. Stream errors
 * arrive as text: onFailure toasts non-empty text and then always calls showError.
 */
package pritania.kotlin.netlibrary.observer

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import pritania.kotlin.netlibrary.AppContext
import pritania.kotlin.netlibrary.BaseListResponse
import pritania.kotlin.netlibrary.NetLibResources
import pritania.kotlin.netlibrary.base.BaseObserver
import io.reactivex.disposables.Disposable

abstract class ListResponseObserver<T> : BaseObserver<BaseListResponse<T>>() {
    protected abstract fun handleData(data: ArrayList<T>)
    protected abstract fun showError(errorMsg: String)
    private fun redirectToLogin() {
        Toast.makeText(AppContext.getApplication()!!.applicationContext, NetLibResources.Strings.Loginexpired, Toast.LENGTH_SHORT).show()
        // The activity is found by name at run time. NEW_TASK lets the application context start
        // it, and CLEAR_TASK drops the activities already in that task.
        val intentLogin = Intent(AppContext.getApplication()!!.applicationContext, Class.forName("iot.chinamobile.iotchannel.homeModule.activity.LoginActivityNew")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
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

    override fun onSuccess(data: BaseListResponse<T>) {
        when (data.code) {
            0 -> showError(data.message)
            1 -> handleData(data.body)
            401 -> redirectToLogin()
            402 -> showError(data.message)
        }
    }

}
