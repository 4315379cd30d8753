/*
 * Helpers for the shop and web tests. They clear the buyer's cart and received goods, save its
 * login token, reuse or add one address in its book, fill cart lines, start screens through
 * AppStart, advance the main looper and read texts off views. The helpers that wait (row and
 * later) move Robolectric's virtual clock instead of sleeping.
 */
package com.mivetia.rancher.shop

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Accounts
import backend.Backend
import backend.Cattle
import backend.Shop
import com.mivetia.rancher.R
import com.mivetia.rancher.answering
import com.mivetia.rancher.backend
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.shownAfter
import com.mivetia.rancher.utils.SpUtil
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The stand-in's buyer (a real name and a bank card) with an empty cart and wallet, logged in. */
internal fun shopper(): Backend.User {
    val user = backend.users.getValue(Cattle.BUYER)
    // Both maps are keyed by phone, so clearing them drops lines and goods that earlier tests
    // left.
    Shop.carts.remove(user.phone)
    Shop.received.remove(user.phone)
    // Screens started after this read the saved token and act as the buyer.
    SpUtil.getInstance().putString(SpUtil.keyUserToken, backend.login(user))
    return user
}

internal fun loggedOut() = SpUtil.getInstance().putString(SpUtil.keyUserToken, "")

/** A delivery address of the user's (the account's address book), the default one. */
internal fun addressOf(user: Backend.User): Accounts.Address {
    val book = Accounts.state().profile(user.phone).addresses
    // Returns the entry that an earlier call added, so repeated calls don't grow the book.
    book.firstOrNull { it.name == "张三" }?.let { return it }
    return Accounts.Address().apply {
        // Ids follow the book size: with two entries already present, the new one gets 902.
        id = 900 + book.size
        name = "张三"
        phone = "13911112222"
        provinceName = "北京市"
        cityName = "北京市"
        areaName = "朝阳区"
        aId = "110105"
        detail = "建国路1号"
        reserve = 1
        book.add(this)
    }
}

internal fun putInCart(user: Backend.User, goodsId: Int, count: Int) {
    val lines = Shop.carts.getOrPut(user.phone) { java.util.Collections.synchronizedMap(LinkedHashMap()) }
    // Putting the same goods again replaces its line, so count is set, not added.
    lines[goodsId] = Shop.CartLine(goodsId, count)
}

/** Starts the screen as one of AppStart's, closed by the next reset. */
@Suppress("UNCHECKED_CAST")
internal fun <T : Activity> start(type: Class<T>, intent: Intent = Intent()): T =
    AppStart.start(Intent(intent).setClass(RuntimeEnvironment.getApplication(), type)) as T

/**
 * Runs the tasks that fall due within ms of virtual time; no real time passes.
 */
internal fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Taps the right-hand ("是") button of the confirm dialog the action shows. */
internal fun confirm(action: () -> Unit) = shownAfter<unnamed.PromptDialog>(action).findViewById<View>(R.id.right).performClick()

/** The row view at an adapter position, once the list has laid it out. */
internal fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    // Scrolling only requests a layout, so the looper runs 20 ms at a time until the holder at
    // that position exists.
    idleUntil { later(20); findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** How many rows of data the list's adapter holds (headers and footers aside). */
internal fun RecyclerView.items(): Int = (adapter as? com.chad.library.adapter.base.BaseQuickAdapter<*, *>)?.data?.size ?: 0

internal fun View.texts(): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        // Walks depth-first and takes shown views only, so hidden labels never appear in the list.
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(this)
    return out
}

internal fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Counts the stand-in's answers on path while the block runs. */
internal fun answersOn(path: String, block: () -> Unit): Int {
    val count = java.util.concurrent.atomic.AtomicInteger()
    // The hook counts each request and still lets the backend's own handler answer it.
    answering(path, { request, own -> count.incrementAndGet(); own.handle(request) }, block)
    return count.get()
}
