/*
 * Shared helpers for the cattle tests: signing the buyer in and looking views up by id.
 * loginAsBuyer stores a token issued by the backend in SpUtil, which the app reads when it makes
 * authenticated requests. The v extensions turn a missing view into an immediate failure at the
 * lookup, instead of a null that would fail later.
 */
package com.mivetia.rancher.cattle

import android.app.Activity
import android.app.Dialog
import android.view.View
import backend.Backend
import backend.Cattle
import com.mivetia.rancher.backend
import com.mivetia.rancher.utils.SpUtil

/** Logs the stand-in's buyer in (real name, a bank card), as the login screen would. */
internal fun loginAsBuyer(): Backend.User {
    val user = backend.users.getValue(Cattle.BUYER)
    // The token must be stored before any screen is started, because screens read it from SpUtil
    // when they load.
    SpUtil.getInstance().putString(SpUtil.keyUserToken, backend.login(user))
    return user
}

/** A view the screen or dialog has (the test compile reads Android's nullability annotations). */
internal fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
internal fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!
internal fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

/**
 * Clicks through performClick, so the view's listener runs on the calling thread.
 */
internal fun Dialog.click(id: Int) = v<View>(id).performClick()
