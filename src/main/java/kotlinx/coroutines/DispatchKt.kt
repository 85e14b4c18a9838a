/*
 * Decides how a DispatchedTask resumes its continuation: through the dispatcher, on the current
 * thread's event loop, or directly in place. dispatchResume picks the path, and resumeOnEventLoop
 * and runUnconfined drive the thread-local event loop. resumeContinuation turns the task's taken
 * state into a success or failure Result before resuming. The mode constants tell these paths
 * apart.
 */
package kotlinx.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.recoverFromStackFrame

// Resume modes of a DispatchedTask
@PublishedApi
internal const val MODE_UNINITIALIZED: Int = -1

@PublishedApi
internal const val MODE_ATOMIC: Int = 0

@PublishedApi
internal const val MODE_CANCELLABLE: Int = 1

@PublishedApi
internal const val MODE_CANCELLABLE_REUSABLE: Int = 2

@PublishedApi
internal const val MODE_UNDISPATCHED: Int = 4

/**
 * Both cancellable modes count here, so MODE_CANCELLABLE and MODE_CANCELLABLE_REUSABLE follow the
 * same rule in dispatchResume.
 */
internal val Int.isCancellableMode: Boolean get() = this == MODE_CANCELLABLE || this == MODE_CANCELLABLE_REUSABLE

internal val Int.isReusableMode: Boolean get() = this == MODE_CANCELLABLE_REUSABLE

/**
 * After the block, drains every queued unconfined event so that work it queued runs before the use
 * count drops. Any throwable goes to handleFatalException.
 */
internal inline fun DispatchedTask<*>.runUnconfined(eventLoop: EventLoop, block: () -> Unit) {
    eventLoop.incrementUseCount(true)
    try {
        block()
        while (eventLoop.processUnconfinedEvent());
    } catch (e: Throwable) {
        handleFatalException(e, null)
    } finally {
        eventLoop.decrementUseCount(true)
    }
}

private fun DispatchedTask<*>.resumeOnEventLoop() {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    if (eventLoop.isUnconfinedLoopActive) {
        // an unconfined loop is already running on this thread: queue the task there
        eventLoop.dispatchUnconfined(this)
    } else {
        runUnconfined(eventLoop) { resumeContinuation(delegate, true) }
    }
}

@Suppress("UNCHECKED_CAST")
internal fun <T> DispatchedTask<T>.dispatchResume(mode: Int) {
    if (ASSERTIONS_ENABLED && mode == MODE_UNINITIALIZED) throw AssertionError() // invalid mode value for this method
    val delegate = this.delegate
    val undispatched = mode == MODE_UNDISPATCHED
    // The dispatcher path is taken only when the requested mode and the task's own mode agree on
    // cancellability. For example, MODE_ATOMIC requested for a MODE_CANCELLABLE task resumes
    // directly.
    if (!undispatched && delegate is DispatchedContinuation<*> && mode.isCancellableMode == resumeMode.isCancellableMode) {
        // dispatch cancellable tasks with the dispatcher
        val dispatcher = delegate.dispatcher
        val context = delegate.context
        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, this)
        } else {
            // no dispatch needed: run on the thread's event loop
            resumeOnEventLoop()
        }
    } else {
        // delegate is not a DispatchedContinuation, the modes differ,
        // or undispatched mode was requested
        resumeContinuation(delegate, undispatched)
    }
}

internal fun <T> DispatchedTask<T>.resumeContinuation(
    delegate: Continuation<T>,
    undispatched: Boolean
) {
    val state = takeState()
    val exception = getExceptionalResult(state)
    val result = if (exception != null) Result.failure(exception) else Result.success(getSuccessfulResult(state))
    if (undispatched) {
        // Unwraps the DispatchedContinuation so the inner continuation resumes on the current
        // thread within its context's thread-local state.
        val dc = delegate as DispatchedContinuation<T>
        // resume in place with the continuation's thread context
        withCoroutineContext(dc.context, dc.countOrElement) {
            dc.continuation.resumeWith(result)
        }
    } else {
        delegate.resumeWith(result)
    }
}

internal fun Continuation<*>.resumeWithStackTrace(exception: Throwable) {
    // The stack trace is recovered only when recovery is enabled and the continuation is a stack
    // frame; otherwise the exception is passed as is.
    resumeWith(
        Result.failure(
            if (RECOVER_STACK_TRACES && this is CoroutineStackFrame) recoverFromStackFrame(exception, this) else exception
        )
    )
}
