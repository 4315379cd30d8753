package unnamed

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

/**
 * Where results are delivered: the main thread.
 */
object ObserveSchedulers {
    @JvmStatic
    fun scheduler(): Scheduler = AndroidSchedulers.mainThread()
}
