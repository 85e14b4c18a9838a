/*
 * Does the subscription work on the Rx io pool and delivers results on Android's main thread.
 */
package pritania.kotlin.netlibrary.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoMainScheduler<T> : SchedulerTransformer<T?>(Schedulers.io(), AndroidSchedulers.mainThread())
