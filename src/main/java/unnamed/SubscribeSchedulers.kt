package unnamed

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Where requests run: RxJava's I/O scheduler.
 */
object SubscribeSchedulers {
    @JvmStatic
    fun scheduler(): Scheduler = Schedulers.io()
}
