/*
 * When the job completes, claims the select clause and, if the claim succeeds, lets the job finish
 * the select with block.
 */
package kotlinx.coroutines

import kotlinx.coroutines.selects.SelectInstance

private class SelectOnCompletion<T, R>(
    job: JobSupport,
    private val select: SelectInstance<R>,
    private val block: suspend (T) -> R
) : JobNode<JobSupport>(job) {
    override fun invoke(cause: Throwable?) {
        if (select.trySelect()) {
            job.selectAwaitCompletion(select, block)
        }
    }
}
