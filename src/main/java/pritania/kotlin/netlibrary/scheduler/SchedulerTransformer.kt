/*
 * A single transformer that can be composed onto Observable, Single, Maybe, Completable or
 * Flowable, giving each the same pair of schedulers. subscribeOn moves the upstream's
 * subscription, and the work it starts, onto the first scheduler. observeOn then re-emits every
 * signal on the second. Subclasses pick the pair through the protected constructor.
 */
package pritania.kotlin.netlibrary.scheduler

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import org.reactivestreams.Publisher

abstract class SchedulerTransformer<T> protected constructor(private val subscribeOnScheduler: Scheduler, private val observeOnScheduler: Scheduler) : ObservableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer, FlowableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Maybe<T>): MaybeSource<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    /**
     * A Completable carries no items, so only its completion or error is moved to the second
     * scheduler.
     */
    override fun apply(upstream: Completable): CompletableSource {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    /**
     * For Flowable, observeOn buffers items between threads and requests them in bounded batches,
     * so downstream backpressure still reaches the upstream.
     */
    override fun apply(upstream: Flowable<T>): Publisher<T> {
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

}
