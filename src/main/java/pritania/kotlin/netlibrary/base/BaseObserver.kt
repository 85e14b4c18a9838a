/*
 * Adapts an RxJava Observer to the ObserverCallback methods: subscription, each item and
 * completion are passed on one-to-one, while errors are first turned into text.
 */
package pritania.kotlin.netlibrary.base

import error.handling.ErrorMessages
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseObserver<T> : Observer<T>, ObserverCallback<T> {
    override fun onError(e: Throwable) {
        // The exception becomes a string through ErrorMessages.toErrorMessage, so subclasses only
        // ever see text in onFailure, never the Throwable.
        notifyError(ErrorMessages.toErrorMessage(e))
    }

    private fun notifyError(errorMsg: String) {
        onFailure(errorMsg)
    }

    protected fun isEnabled(): Boolean {
        return false
    }

    protected fun getErrorTag(): String? {
        return null
    }

    override fun onComplete() {
        onFinish()
    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onSubscribe(d: Disposable) {
        onDisposable(d)
    }
}
