package com.mivetia.rancher.cattle

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import backend.Cattle
import com.mivetia.rancher.R
import com.mivetia.rancher.backend
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Logs the stand-in's buyer in (real name, a bank card), as the login screen would. */
internal fun loginAsBuyer(): Backend.User {
    val user = backend.users.getValue(Cattle.BUYER)
    SpUtil.getInstance().putString(SpUtil.keyUserToken, backend.login(user))
    return user
}

/** The dialog of that type the action shows, once it shows. */
internal inline fun <reified T : Dialog> shownAfter(action: () -> Unit): T {
    val before = ShadowDialog.getShownDialogs().size
    action()
    idleUntil { ShadowDialog.getShownDialogs().drop(before).any { it is T } }
    return ShadowDialog.getShownDialogs().drop(before).last { it is T } as T
}

/** A view the screen or dialog has (the test compile reads Android's nullability annotations). */
internal fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
internal fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!
internal fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

internal fun Dialog.click(id: Int) = v<View>(id).performClick()

/** The screen the action starts, once it starts one. */
internal fun startedAfter(action: () -> Unit): Intent {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (app.nextStartedActivity != null) continue
    action()
    var intent: Intent? = null
    idleUntil(30_000) { app.nextStartedActivity?.also { intent = it } != null }
    return intent!!
}

/** The toast the action shows (the app's own view, txt_content); it drops one within a second of another. */
internal fun toastAfter(action: () -> Unit): String? {
    ToastUtils::class.java.getDeclaredField("lastToastTime").apply { isAccessible = true }.setLong(null, 0)
    ShadowToast.reset()
    action()
    idleUntil { ShadowToast.getLatestToast() != null }
    return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txt_content)?.text?.toString()
}
