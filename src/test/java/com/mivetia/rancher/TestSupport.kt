package com.mivetia.rancher

import android.os.Looper
import backend.Backend
import com.mivetia.rancher.utils.SpUtil
import org.robolectric.Shadows.shadowOf

/**
 * The server stand-in every test talks to; the app is pointed at it through its one setting.
 * Touch it (e.g. `init { backend }`) before the app's first request.
 */
val backend: Backend = Backend.start().also { System.setProperty("rancher.server", it.url()) }

/** Runs the main looper until the condition holds (requests run on RxJava's I/O threads). */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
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
    val user = backend.users.getValue("13800000000")
    SpUtil.getInstance().putString(SpUtil.keyUserToken, backend.login(user))
    return user
}
