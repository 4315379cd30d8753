package com.mivetia.rancher

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import backend.Backend
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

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

/** The dialog of that type the action shows, once it shows. */
inline fun <reified T : Dialog> shownAfter(action: () -> Unit): T {
    val before = ShadowDialog.getShownDialogs().size
    action()
    idleUntil(30_000) { ShadowDialog.getShownDialogs().drop(before).any { it is T } }
    return ShadowDialog.getShownDialogs().drop(before).last { it is T } as T
}

/** The screen the action starts, once it starts one (a chain of requests may come first). */
fun startedAfter(action: () -> Unit): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (app.nextStartedActivity != null) continue
    action()
    var intent: Intent? = null
    idleUntil(30_000) { app.nextStartedActivity?.also { intent = it } != null }
    return intent!!
}

/** The toast the action shows (the app's own view, txt_content). */
fun toastAfter(action: () -> Unit): String? {
    ToastUtils::class.java.getDeclaredField("lastToastTime").apply { isAccessible = true }.setLong(null, 0)
    ShadowToast.reset()
    action()
    idleUntil { ShadowToast.getLatestToast() != null }
    return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txt_content)?.text?.toString()
}
