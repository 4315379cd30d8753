/*
 * Shared helpers for the Robolectric account tests. AccountTest opens each screen through open,
 * which takes the activity through its setup and records its controller, and after every test it
 * tears the recorded screens down newest first, once pending requests are answered. The top-level
 * functions prepare server state (newUser stores the login token before any screen reads it), read
 * back what the app showed (toasts, dialogs, list rows) and move the main looper's clock. Most of
 * them poll a condition through idleUntil instead of asserting at once, because the app answers
 * its requests asynchronously.
 */
package com.mivetia.rancher.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import backend.Backend
import com.mivetia.rancher.R
import com.mivetia.rancher.answered
import com.mivetia.rancher.backend
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.utils.SpUtil
import java.time.Duration
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The getter runs on every access, so a test always sees the current Accounts.state() rather than
 * one captured earlier.
 */
val accounts: Accounts get() = Accounts.state()

/**
 * Base of the account tests: screens are opened through [open] and destroyed after each test, so
 * none of them stays registered for the events of the next test.
 */
abstract class AccountTest {
    // Reads backend on construction, so whatever its first access sets up happens before any test
    // opens a screen.
    init { backend }

    // Controllers in opening order; closeScreens walks this list backwards so the latest screen
    // closes first.
    private val opened = ArrayList<ActivityController<*>>()

    // setup() takes the activity through create, start and resume before it is recorded; intent,
    // when given, is the one the screen is built with.
    fun <A : Activity> open(type: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }

    /** Opens the screen another one started, as the system would. */
    fun <A : Activity> openStarted(type: Class<A>, from: Activity): A {
        // nextStartedActivity removes the intent from the queue, so each started screen can be
        // opened only once.
        val intent = shadowOf(from).nextStartedActivity
        // Fails at once, naming the started component, when the app started a different screen.
        check(intent.component!!.className == type.name) { "started ${intent.component}" }
        return open(type, intent).get()
    }

    @After
    fun closeScreens() {
        // Waits for requests still in flight, so their replies do not reach destroyed screens or
        // leak into the next test.
        idleUntil { answered() }
        // runCatching keeps one failing teardown, for example a screen the test already destroyed
        // itself, from skipping the rest.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }
}

/** A user of its own for a test that changes what the server holds, logged in when asked. */
fun newUser(phone: String, password: String = "123456", login: Boolean = true): Backend.User {
    val user = backend.addUser(phone, password, "牧场新人")
    // With login false an empty token is stored, so a token left by an earlier test never keeps
    // the app logged in.
    SpUtil.getInstance().putString(SpUtil.keyUserToken, if (login) backend.login(user) else "")
    return user
}

fun storedToken(): String = SpUtil.getInstance().getString(SpUtil.keyUserToken)

/** Text of the latest toast (the app's toasts carry a custom view). */
fun toast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txt_content)?.text?.toString()

/** Runs the action and returns the toast it shows; waits out the app's one-toast-a-second rule first. */
fun toastOf(action: () -> Unit): String? {
    // 1100 ms clears the one-second spacing with 100 ms to spare, so a toast from an earlier
    // action cannot suppress this one.
    Thread.sleep(1100)
    val before = ShadowToast.shownToastCount()
    action()
    idleUntil { ShadowToast.shownToastCount() > before }
    // Null when no new toast appeared during the wait.
    return if (ShadowToast.shownToastCount() > before) toast() else null
}

/**
 * Advances the main looper's clock by ms and runs whatever was posted up to then, such as delayed
 * finishes.
 */
fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * The !! turns a missing view into an immediate NullPointerException at the lookup instead of a
 * later null check.
 */
fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!

fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

/** The row view at a position, once the list has laid it out. */
fun RecyclerView.row(position: Int): View {
    // Scrolling first makes the list bind a holder for a row that may lie off screen; until then
    // findViewHolderForAdapterPosition returns null.
    scrollToPosition(position)
    idleUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Zero while the list has no adapter, so a wait on the count keeps polling instead of throwing.
 */
fun RecyclerView.count(): Int = adapter?.itemCount ?: 0
