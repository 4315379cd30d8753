/*
 * getOutline reads the view's current size on each call, so the rounded rectangle follows resizes.
 * The view still needs clipToOutline set for its drawing to be clipped.
 */
package com.mivetia.rancher.widget

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips a view to a rectangle with round corners of the given radius (px).
 */
class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
