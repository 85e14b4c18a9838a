/*
 * Receives the Rx events BaseObserver forwards: error text, items, completion, subscription.
 */
package pritania.kotlin.netlibrary.base

import io.reactivex.disposables.Disposable

interface ObserverCallback<T> {
    fun onFailure(errorMsg: String)
    fun onSuccess(data: T)
    fun onFinish()
    fun onDisposable(d: Disposable)
}
