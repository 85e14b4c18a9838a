package kotlinx.coroutines

/**
 * Adds explicit completion to Job. Each method reports its outcome as a Boolean.
 */
public interface CompletableJob : Job {
    /**
     * Completes this job.
     */
    public fun complete(): Boolean

    /**
     * Completes this job exceptionally with the given [exception].
     *
     * @param exception the exception to complete with.
     */
    public fun completeExceptionally(exception: Throwable): Boolean
}
