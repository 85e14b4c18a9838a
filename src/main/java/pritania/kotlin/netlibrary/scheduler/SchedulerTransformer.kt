package pritania.kotlin.netlibrary.scheduler

import io.reactivex.Scheduler
import io.reactivex.a0_2
import io.reactivex.b0_2
import io.reactivex.e0_2
import io.reactivex.f_2
import io.reactivex.g_2
import io.reactivex.i_2
import io.reactivex.j0_2
import io.reactivex.k0_2
import io.reactivex.n_2
import io.reactivex.o_2
import io.reactivex.t_2
import io.reactivex.u_2
import io.reactivex.w_2
import org.reactivestreams.c_2

/**
 * One transformer for every Rx stream type: work is subscribed on the first scheduler and results
 * delivered on the second.
 */
abstract class SchedulerTransformer<T> protected constructor(private val subscribeOnScheduler: Scheduler, private val observeOnScheduler: Scheduler) : b0_2<T, T>, k0_2<T, T>, u_2<T, T>, g_2, n_2<T, T> {
    override fun e(upstream: w_2<T>): a0_2<T> {
        // subscribeOn picks where the upstream runs; observeOn moves later steps, so the order of
        // the two calls does not matter for where upstream runs.
        return upstream
                .subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    override fun d(upstream: o_2<T>): t_2<T> {
        return upstream
                .n1(subscribeOnScheduler)
                .L0(observeOnScheduler)
    }

    override fun c(upstream: e0_2<T>): j0_2<T> {
        return upstream
                .O0(subscribeOnScheduler)
                .u0(observeOnScheduler)
    }

    override fun b(upstream: io.reactivex.a_2): f_2 {
        return upstream
                .D0(subscribeOnScheduler)
                .i0(observeOnScheduler)
    }

    override fun a(upstream: i_2<T>): c_2<T> {
        return upstream
                .C5(subscribeOnScheduler)
                .C3(observeOnScheduler)
    }

}
