/*
 * Wraps a completion handler as a cancelling node of a job. An atomic 0-to-1 flag makes repeated
 * invoke calls run the handler at most once, on the first call.
 */
package kotlinx.coroutines

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class InvokeOnCancellation(
    job: Job,
    private val handler: CompletionHandler
) : JobCancellingNode<Job>(job) {
    @Volatile
    private var _invoked = 0 // atomic on 0/1

    override fun invoke(cause: Throwable?) {
        // the handler is invoked at most once
        if (invokedUpdater.compareAndSet(this, 0, 1)) handler.invoke(cause)
    }

    companion object {
        private val invokedUpdater =
            AtomicIntegerFieldUpdater.newUpdater(InvokeOnCancellation::class.java, "_invoked")
    }
}
