/*
 * Re-checks whether the view can scroll further down after every layout and every scroll, and
 * calls one listener method each time. The listener therefore hears the same answer many times in
 * a row and must tolerate repeats.
 */
package com.mivetia.rancher.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A ScrollView that tells its listener whether more content lies below: onShowHint while it can
 * still scroll down, onHideHint once the bottom is reached.
 */
class CustomScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    interface OnCustomScrollListener {
        fun onShowHint()
        fun onHideHint()
    }

    var onCustomScrollListener: OnCustomScrollListener? = null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Checking after layout covers content that fits on screen: no scroll ever happens there,
        // so onHideHint comes from this call.
        notifyHint()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        notifyHint()
    }

    private fun notifyHint() {
        // Direction 1 asks about scrolling down; at the bottom the answer is false.
        if (canScrollVertically(1)) onCustomScrollListener?.onShowHint() else onCustomScrollListener?.onHideHint()
    }
}
