/*
 * Runs a suspending request on the IO dispatcher within viewModelScope and routes its
 * BaseResponse: the body goes to the caller's LiveData when code is 1, while any other code or a
 * thrown error becomes an ErrorResult on errorLiveData. loadingLiveData is set true before the
 * request when asked, and false after it in every case.
 */
package pritania.kotlin.netlibrary.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import pritania.kotlin.netlibrary.BaseResponse
import pritania.kotlin.netlibrary.exception.ErrorResult
import pritania.kotlin.netlibrary.utils.LogUtils
import error.handling.ErrorResultFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel : ViewModel() {
    // Views observe these for a request's loading state and its error.
    val loadingLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<ErrorResult>()

    /**
     * 协程作用域与生命周期结合
     */
     fun <T: Any?> launch(
            block: suspend CoroutineScope.() -> BaseResponse<T>,
            liveData: MutableLiveData<T>,
            isShowLoading: Boolean = false,
            isShowError: Boolean = true) {
        // Even when this is false, the finally block still sets loadingLiveData to false.
        if (isShowLoading) showLoading()
        viewModelScope.launch {
            try {
                // The block runs on the dispatcher Dispatchers.IO. The result is then
                // handled back in viewModelScope.
                val result = withContext(Dispatchers.IO) { block() }
                // Any other code, such as 0 or 500, goes to errorLiveData with the response's code
                // and message.
                if (result.code == 1) { // Request successful
                    liveData.value = result.body
                } else {
                    LogUtils.logDebug("请求错误>>${result.message}")
                    postError(ErrorResult(result.code, result.message, isShowError))
                }
            } catch (e: Throwable) {
                LogUtils.logDebug("请求异常>>${e.message}")
                // The factory builds the result from the throwable; its show flag is then set from
                // isShowError.
                ErrorResultFactory.createErrorResult(e).let { errorResult ->
                    errorResult.show = isShowError
                    postError(errorResult)
                }
            } finally {
                hideLoading()
            }
        }
    }

    /**
     * 不关注的数据
     */
    private fun hideLoading() {
        // Plain value assignment needs the main thread; it is called from the finally block in
        // viewModelScope, which dispatches on the main thread.
        loadingLiveData.value = false
    }
    private fun showLoading() {
        loadingLiveData.value = true

    }
    private fun postError(error: ErrorResult) {
        errorLiveData.value = error
    }
}
