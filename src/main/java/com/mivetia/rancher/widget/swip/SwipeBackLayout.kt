/*
 * Handles the gesture in two stages. onInterceptTouchEvent watches each gesture and takes it over
 * once a move that began inside the edge strip has gone right by more than the touch slop. After
 * that, onTouchEvent moves the first child by setting its translationX. downX and dragging are
 * shared by the two touch methods and reset on every down. dispatchDraw paints the scrim over the
 * uncovered strip before the child is drawn.
 */
package com.mivetia.rancher.widget.swip

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Holds a screen's content; a drag that starts at the left edge moves the content right, and
 * letting go past a third of the width closes the screen, else the content slides back. The
 * uncovered strip is painted with the scrim colour.
 */
@SuppressLint("ViewConstructor")
class SwipeBackLayout(private val activity: Activity) : FrameLayout(activity) {
    /**
     * Semi-transparent black by default (alpha 0x99); setScrimColor replaces it and redraws.
     */
    private var scrimColor = 0x99000000.toInt()
    /**
     * 20 dp in pixels; e.g. at density 3 a drag must start within 60 px of the left edge.
     */
    private val edge = resources.displayMetrics.density * 20
    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
    private var downX = 0f
    private var dragging = false

    init {
        setWillNotDraw(false)
    }

    fun setScrimColor(color: Int) {
        scrimColor = color
        invalidate()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                dragging = false
            }
            // A drag needs both a start inside the edge strip and a rightward travel beyond
            // touchSlop, so leftward moves and moves that stay within the slop never start one.
            MotionEvent.ACTION_MOVE -> if (downX <= edge && ev.x - downX > touchSlop) dragging = true
        }
        // Returning true sends this and the later events of the gesture to onTouchEvent, and the
        // children receive a cancel.
        return dragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // With no child there is nothing to move, so the event is not consumed.
        val content = getChildAt(0) ?: return false
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                // coerceAtLeast(0) stops the content from moving left of its resting place when
                // the finger comes back past downX.
                content.translationX = (ev.x - downX).coerceAtLeast(0f)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // E.g. on a 1080 px wide layout, a release beyond 360 px finishes the activity and
                // the content is left where it is.
                if (content.translationX > width / 3f) {
                    activity.finish()
                } else {
                    // The end action redraws once more, so the scrim strip, now zero wide, is no
                    // longer painted.
                    content.animate().translationX(0f).withEndAction { invalidate() }.start()
                }
            }
        }
        // Consuming every event keeps the rest of the gesture arriving here.
        return true
    }

    override fun dispatchDraw(canvas: Canvas) {
        val offset = getChildAt(0)?.translationX ?: 0f
        if (offset > 0f) {
            canvas.save()
            // Clipping to 0..offset paints only the uncovered strip; e.g. at offset 200 px it
            // paints x 0 to 200, and the child drawn next covers the rest.
            canvas.clipRect(0f, 0f, offset, height.toFloat())
            canvas.drawColor(scrimColor)
            canvas.restore()
        }
        super.dispatchDraw(canvas)
    }
}
