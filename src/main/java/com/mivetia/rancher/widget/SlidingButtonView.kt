/*
 * Adds up the buttons' width on every layout and resets the row to closed when its layout changes.
 * On finger-up it snaps the scroll to either fully open (buttonsWidth) or closed (0). The open
 * flag and scrollX together decide whether closeMenu has anything to do. closeMenu is public so
 * that a listener can close a row other than the one being touched.
 */
package com.mivetia.rancher.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView

/**
 * A list row whose content slides left to uncover the button(s) laid out after it (the row's
 * only child is a horizontal layout: content first, then the buttons). Let go past half the
 * buttons' width it stays open, else it slides back; touching a row tells the listener first,
 * so an adapter can close the row it has open.
 */
class SlidingButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    interface SlidingButtonListener {
        /** The row has opened. */
        fun onButtonOpened(view: View)

        /** A row has been touched; a row other than the open one should close. */
        fun onOtherButtonOpened(slidingButtonView: SlidingButtonView)
    }

    private var listener: SlidingButtonListener? = null

    /** Width of what follows the content, i.e. how far the row slides open. */
    private var buttonsWidth = 0

    private var open = false

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
        isHorizontalScrollBarEnabled = false
    }

    fun setSlidingButtonListener(listener: SlidingButtonListener) {
        this.listener = listener
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Without a ViewGroup child there is nothing to measure, and buttonsWidth keeps its
        // previous value.
        val row = getChildAt(0) as? ViewGroup ?: return
        buttonsWidth = 0
        // Index 0 is the content and every later child counts as a button; e.g. two 80 px buttons
        // give buttonsWidth 160.
        for (i in 1 until row.childCount) {
            buttonsWidth += row.getChildAt(i).width
        }
        // Only a changed layout resets the scroll, so a relayout at the same size and position
        // leaves an open row open.
        if (changed) {
            scrollTo(0, 0)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            // Every down and move reports this row, so the listener hears of the touch before the
            // row has slid far.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> listener?.onOtherButtonOpened(this)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                settle()
                // Returning true skips HorizontalScrollView's own handling of the release, which
                // could fling the row past the position settle chooses.
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    private fun settle() {
        // With buttonsWidth 160, a release at scrollX 80 or more opens the row and 79 closes it.
        // buttonsWidth > 0 is needed because with no buttons scrollX >= 0 would always hold and an
        // empty row would count as open.
        if (scrollX >= buttonsWidth / 2 && buttonsWidth > 0) {
            smoothScrollTo(buttonsWidth, 0)
            open = true
            listener?.onButtonOpened(this)
        } else {
            closeMenu()
        }
    }

    fun closeMenu() {
        // Already closed and resting at 0, so there is nothing to animate.
        if (!open && scrollX == 0) {
            return
        }
        smoothScrollTo(0, 0)
        // open turns false as soon as the slide back starts, while scrollX only reaches 0 when the
        // scroll ends.
        open = false
    }
}
