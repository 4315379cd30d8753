/*
 * Test helpers shared by the app's Robolectric tests. They provide a test server per sandbox, a
 * count of requests in flight, and waits that run the main looper until a screen, dialog, toast or
 * reply appears. The I/O scheduler hook and OkHttp's dispatcher counts together decide when
 * answered() holds. The wait helpers all poll through idleUntil.
 */
package com.mivetia.rancher

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import backend.Backend
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.http.RetrofitUtil
import com.mivetia.rancher.utils.ToastUtils
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Started once per class loader, when this file's class first initializes, so each Robolectric
 * sandbox gets its own server.
 */
private val sandboxBackend: Backend = Backend.start()

/**
 * The server stand-in every test talks to; the app is pointed at it through its one setting.
 * Touch it (e.g. `init { backend }`) before the app's first request. Robolectric runs each graphics
 * mode in a sandbox of its own, with its own stand-in, so each touch points the (JVM-wide) setting
 * back at this sandbox's.
 */
val backend: Backend get() = sandboxBackend.also { System.setProperty("rancher.server", it.url()) }

/**
 * Requests on their way to the HTTP client: the app subscribes each on RxJava's I/O scheduler
 * (RxHelper, HttpUtil), whose task hands the call to OkHttp's dispatcher (Retrofit's RxJava 3
 * adapter enqueues it).
 */
private val subscribing = AtomicInteger().also { count ->
    RxJavaPlugins.setIoSchedulerHandler { io ->
        object : Scheduler() {
            // Workers are handed out uncounted; only scheduleDirect calls are counted.
            override fun createWorker() = io.createWorker()
            override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
                // done makes the count drop exactly once per task, whether the task finishes first
                // or its disposable is disposed first. For example, a task that runs and is then
                // disposed still decrements only once.
                val done = AtomicBoolean()
                val finish = { if (done.compareAndSet(false, true)) count.decrementAndGet() }
                // Incremented before scheduling, so a task that starts at once cannot decrement
                // before the increment.
                count.incrementAndGet()
                // The finally block decrements even when the task throws.
                val task = io.scheduleDirect({ try { run.run() } finally { finish() } }, delay, unit)
                // Disposing cancels the task and ends its count, since a cancelled task may never
                // reach its finally block.
                return Disposable.fromAction { task.dispose(); finish() }
            }
        }
    }
}

/**
 * True once no request is under way and every reply has reached its screen: OkHttp counts a call
 * finished after its callback has posted the reply to the main thread, which is then run. For a
 * wait on a screen that loads twice as it opens (in its set-up and in onResume): the first reply
 * alone would meet the wait, and the second, coming after the test's tap, would undo the tap.
 */
fun answered(): Boolean {
    // RETROFIT is read by reflection with access forced. Its call factory has to be an
    // OkHttpClient for the cast to succeed.
    val retrofit = RetrofitUtil::class.java.getDeclaredField("RETROFIT").apply { isAccessible = true }.get(null) as Retrofit
    val calls = (retrofit.callFactory() as OkHttpClient).dispatcher()
    // Quiet means no counted I/O task and no running or queued OkHttp call.
    fun quiet() = subscribing.get() == 0 && calls.runningCallsCount() + calls.queuedCallsCount() == 0
    if (!quiet()) return false
    // Running the main looper delivers replies that are already posted; those may start new
    // requests, hence the second check.
    shadowOf(Looper.getMainLooper()).idle()
    return quiet()
}

/** Runs the main looper until the condition holds (requests run on RxJava's I/O threads). */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
    // Polls every 10 ms, idling the main looper before each check. After the timeout it idles and
    // checks once more and returns that result instead of throwing, so a caller that ignores the
    // result carries on.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return condition()
}

/** Logs the stand-in's registered user in, as the login screen would, and stores the token. */
fun loginAsRegisteredUser(): Backend.User {
    // getValue throws when the test server has no user under that number.
    val user = backend.users.getValue("13800000000")
    SpUtil.getInstance().putString(SpUtil.keyUserToken, backend.login(user))
    return user
}

/** The dialog of that type the action shows, once it shows. */
inline fun <reified T : Dialog> shownAfter(action: () -> Unit): T {
    // Counting the dialogs shown before the action lets both the wait and the result skip them.
    val before = ShadowDialog.getShownDialogs().size
    action()
    idleUntil(30_000) { ShadowDialog.getShownDialogs().drop(before).any { it is T } }
    // Returns the last new dialog of type T; if none appeared within the wait, this throws.
    return ShadowDialog.getShownDialogs().drop(before).last { it is T } as T
}

/** The screen the action starts, once it starts one (a chain of requests may come first). */
fun startedAfter(action: () -> Unit): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    // Drains activities started earlier, so the one returned comes from the action.
    while (app.nextStartedActivity != null) continue
    action()
    var intent: Intent? = null
    idleUntil(30_000) { app.nextStartedActivity?.also { intent = it } != null }
    // Throws if no activity started within the 30-second wait.
    return intent!!
}

/** The toast the action shows (the app's own view, txt_content). */
fun toastAfter(action: () -> Unit): String? {
    // lastToastTime is zeroed by reflection and Robolectric's toast record is cleared, so the
    // latest toast read afterwards can only come from the action.
    ToastUtils::class.java.getDeclaredField("lastToastTime").apply { isAccessible = true }.setLong(null, 0)
    ShadowToast.reset()
    action()
    idleUntil { ShadowToast.getLatestToast() != null }
    // Null when no toast appeared or its view has no txt_content.
    return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txt_content)?.text?.toString()
}

/** Runs the block while the stand-in answers path through route (handed the path's own handler), then restores it. */
fun <T> answering(path: String, route: (Backend.Request, Backend.Handler) -> Any?, block: () -> T): T {
    // The path must already have a handler; !! throws otherwise.
    val own = backend.handler(path)!!
    backend.route(path) { route(it, own) }
    try {
        return block()
    } finally {
        // Restored in finally, so a failing block does not leave the replacement route in place
        // for later tests.
        backend.route(path, own)
    }
}

/**
 * What the app's reply handlers threw while the action ran and its requests were answered (null
 * when nothing): RxJava hands it to its error handler, which on a device ends the app.
 */
fun thrownBy(action: () -> Unit): Throwable? {
    var thrown: Throwable? = null
    // Only the first error is kept; later ones are dropped.
    RxJavaPlugins.setErrorHandler { if (thrown == null) thrown = it }
    try {
        action()
        // Waits, for the default ten seconds at most, until no request is under way.
        idleUntil { answered() }
    } finally {
        // Setting null puts back RxJava's default error handling.
        RxJavaPlugins.setErrorHandler(null)
    }
    return thrown
}
