/*
 * Turns any Throwable into a user-facing message by checking its type, and also records a matching
 * code from ErrorCodes. The message and code live in companion-level fields, so they keep their
 * values between calls. An HTTP 401 is handled differently: it also shows a toast and opens a
 * login screen before returning.
 */
package error.handling

import android.content.Intent
import android.widget.Toast
import pritania.kotlin.netlibrary.AppContext
import pritania.kotlin.netlibrary.exception.ApiException
import com.google.gson.JsonParseException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException
import retrofit2.HttpException
import timber.log.Timber

class ErrorMessages {

    /**
     * Because the companion is named, callers can reach it as ErrorMessages.toErrorMessage or
     * through ErrorHandler.
     */
    companion object ErrorHandler {
        /**
         * Holds the most recent result; init gives it a default until the first call.
         */
        var errorMessage: String
        private var errorCode: Int

        fun toErrorMessage(e: Throwable): String {

            e.printStackTrace()

            Timber.tag("tttt").e("错误信息：%s", e.toString())

            // Branches are tested top to bottom and the first match wins, so a type that fits two
            // branches gets the earlier one.
            when {
                e is SocketTimeoutException -> {
                    errorMessage = "网络连接异常"
                    errorCode = ErrorCodes.NETWORK_ERROR
                }

                //是否是网络异常
                e is ConnectException -> {
                    errorMessage = "网络连接异常"
                    errorCode = ErrorCodes.NETWORK_ERROR
                }

                e is JsonParseException
                        || e is JSONException
                        || e is ParseException -> {
                    //Json解析异常之类
                    errorMessage = "数据解析异常"
                    errorCode = ErrorCodes.API_ERROR
                }

                e is ApiException -> {
                    // A null exception message becomes the literal text "null".
                    errorMessage = e.message.toString()
                    errorCode = ErrorCodes.API_ERROR
                }

                e is UnknownHostException -> {
                    errorMessage = "网络连接异常"
                    errorCode = ErrorCodes.NETWORK_ERROR
                }

                e is IllegalArgumentException -> {
                    errorMessage = "参数错误"
                    errorCode = ErrorCodes.API_ERROR
                }

                e is HttpException -> {
                    // The code is set before the 401 check, so both paths end with API_ERROR.
                    errorCode = ErrorCodes.API_ERROR
                    //未授权时提示并跳转登录页
                    if (e.code() == 401){
                        errorMessage = "暂无权限"
                        Toast.makeText(AppContext.application!!.applicationContext,"暂无权限，请重新登录",Toast.LENGTH_SHORT).show()


                        // The login activity is found by class name at runtime; if that class is
                        // absent, this throws ClassNotFoundException.
                        val cls:Class<*> = Class.forName("iot.chinamobile.iotchannel.homeModule.activity.LoginActivityNew")

                        val desktop = Intent(AppContext.application!!.applicationContext, cls)
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an activity.
                        desktop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        AppContext.application!!.startActivity(desktop)
                        // Returning early skips the status-code message below.
                        return errorMessage
                    }
                    // For example, a status of 500 adds 500 to the message.
                    errorMessage = String.format("网络异常:%d", e.code())

                }
                else -> {
                    errorMessage = "未知错误"
                    errorCode = ErrorCodes.UNKNOWN_ERROR
                }
            }

            return errorMessage
        }

        init {
            errorMessage = "请求失败，请稍后重试"
            errorCode = ErrorCodes.UNKNOWN_ERROR
        }
    }
}
