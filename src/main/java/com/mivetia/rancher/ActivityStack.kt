/*
 * Keeps a list that callers add to with push and drop from with remove, so the last activity
 * pushed and not yet removed can be tested for being the cattle order confirmation screen.
 */
package com.mivetia.rancher

import android.app.Activity
import com.mivetia.rancher.activity.CowConfirmOrderActivity

/**
 * The screens of the purchase flow that are open, in the order they opened.
 */
object ActivityStack {
    private val activities = ArrayList<Activity>()

    fun push(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Whether the cattle order confirmation is the latest of them still open.
     */
    fun isCowConfirmOrderOnTop(): Boolean = activities.lastOrNull() is CowConfirmOrderActivity
}
