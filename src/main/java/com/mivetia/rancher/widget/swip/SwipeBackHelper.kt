/*
 * Both calls share slidingPaneLayout: init creates it and onPostCreate uses it, so calling
 * onPostCreate without init does nothing. The transparent window background lets whatever lies
 * under the screen show through while the content is dragged aside.
 */
package com.mivetia.rancher.widget.swip

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup

/**
 * Lets a screen be closed by dragging it to the right from its left edge: init() (before the
 * content is set) makes the window see-through, onPostCreate() puts the screen's content into a
 * SwipeBackLayout.
 */
class SwipeBackHelper(private val activity: Activity) {
    var slidingPaneLayout: SwipeBackLayout? = null
        private set

    fun init() {
        activity.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        slidingPaneLayout = SwipeBackLayout(activity)
    }

    fun onPostCreate() {
        val layout = slidingPaneLayout ?: return
        val decor = activity.window.decorView as ViewGroup
        // The decor view's first child holds the screen's whole view tree. Moving it under the
        // layout makes every view of the screen slide together, and the layout then fills the
        // decor view.
        val content = decor.getChildAt(0)
        decor.removeView(content)
        layout.addView(content)
        decor.addView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
