package com.mivetia.rancher.fragment

import android.view.View
import android.view.ViewGroup

/**
 * This only ever makes the group visible and never hides it.
 */
internal class ShowGroupRunnable2(private val group: ViewGroup) : Runnable {
    override fun run() {
        group.visibility=View.VISIBLE
    }
}
