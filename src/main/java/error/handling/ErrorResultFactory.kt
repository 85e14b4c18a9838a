/*
 * Builds ErrorResult objects from a Throwable and copies the HTTP status code when there is one;
 * the two overloads differ only in whether they set the request index.
 */
package error.handling

import pritania.kotlin.netlibrary.exception.ErrorResult
import retrofit2.HttpException

object ErrorResultFactory {
    fun createErrorResult(apiIndex: Int, e: Throwable): ErrorResult {
        val result = ErrorResult()
        result.index = apiIndex
        if (e is HttpException) {
            result.code = e.code()
        }
        result.errMsg = e.message
        // Only a null or empty message falls back to ErrorMessages, so side effects there, such as
        // the 401 login redirect, run only in that case.
        if (result.errMsg.isNullOrEmpty()) {
            result.errMsg = ErrorMessages.toErrorMessage(e)
        }
        return result
    }

    fun createErrorResult(e: Throwable): ErrorResult {
        val result = ErrorResult()
        if (e is HttpException) {
            result.code = e.code()
        }
        result.errMsg = e.message
        if (result.errMsg.isNullOrEmpty()) {
            result.errMsg = ErrorMessages.toErrorMessage(e)
        }
        return result
    }
}
