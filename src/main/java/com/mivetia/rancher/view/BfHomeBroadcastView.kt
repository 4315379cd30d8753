/*
 * Shows a fixed-height strip with an image and a switcher that cycles through notice titles.
 * showNotices hides the strip for a null or empty list. Otherwise it shows the first title and,
 * for two or more notices, starts a self-reposting Runnable. The Runnable runs on a Handler that
 * must be supplied through setParentHandler beforehand. currentIndex is shared between that
 * Runnable and the click listener, so a tap opens the link of the notice currently advanced to.
 */
package com.mivetia.rancher.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import com.mivetia.rancher.R
import com.mivetia.rancher.bean.NoticesRoll
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.WebJumpUtils

import kotlinx.android.synthetic.main.layout_home_broadcast.view.*

import unnamed.getColor
import unnamed.getDimension

/**
 *
 * @description 首页滚动公告
 *
 */
class BfHomeBroadcastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Counts title advances. Reads use currentIndex % notices.size, and the Runnable sets it back
     * to 0 when it reaches the list size.
     */
    private var currentIndex = 0
    private var scrollRunnable: Runnable? = null
    /**
     * Supplied from outside. While it is null, postDelayed does nothing, so the Runnable runs only
     * its first direct call and the titles stop after one change.
     */
    private var parentHandler: Handler? = null

    init {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDimension(R.dimen.dimen_27))
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        setBackgroundColor(getColor(R.color.cffedfffd))
        setPadding(getDimension(R.dimen.dimen_5), 0, 0, 0)

        // The side and top margins are applied on the first global layout only, because the
        // listener removes itself afterwards.
        this.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val lp = layoutParams as? MarginLayoutParams
                lp?.let {
                    val top = getDimension(R.dimen.dimen_10)
                    val leftAndRight = getDimension(R.dimen.dimen_15)
                    it.setMargins(leftAndRight, top, leftAndRight, top)
                    layoutParams = it
                }
                viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        LayoutInflater.from(context).inflate(R.layout.layout_home_broadcast, this, true)
    }

    fun showNotices(notices: ArrayList<NoticesRoll>?, interval: Int?, imageUrl:String?) {
        if (notices == null || notices.isEmpty() || context == null) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            // Cancels the previous list's Runnable before a new one is built, so two rotation
            // loops never share the switcher.
            parentHandler?.removeCallbacksAndMessages(scrollRunnable)
            parentHandler?.removeCallbacks(scrollRunnable)
            // Clears the switcher's current state so the new list starts from its first title.
            notice_title?.reset()
            if (notices.size > 1) {
                notice_title?.inAnimation = AnimationUtils.loadAnimation(
                    context, R.anim.anim_marquee_in
                )
                notice_title?.outAnimation = AnimationUtils.loadAnimation(
                    context, R.anim.anim_marquee_out
                )
            }
            // A notice without a link passes an empty string.
            notice_title?.setOnClickListener {
                WebJumpUtils.openWebviewWithTag(
                    context, notices[currentIndex % notices.size].link ?: "", "", ""
                )
            }
            // setFactory fills the switcher with two views, so later calls skip it. Those views
            // take their text color from notices[0] of the list passed on that first call.
            if (notice_title.childCount < 2) {
                notice_title!!.setFactory(object : ViewSwitcher.ViewFactory {
                    override fun makeView(): View {
                        return createTextView()
                    }

                    private fun createTextView(): TextView {
                        val tv = TextView(this@BfHomeBroadcastView.context)
                        tv.setSingleLine()
                        if (notices[0].titleColor != null && notices[0].titleColor!!.isNotEmpty()) {
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot parse.
                            tv.setTextColor(Color.parseColor(notices[0].titleColor))
                        }
                        tv.ellipsize = TextUtils.TruncateAt.END
                        val lp = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        lp.gravity = Gravity.CENTER_VERTICAL
                        tv.layoutParams = lp
                        // getDimension yields pixels, so the size is set in COMPLEX_UNIT_PX rather
                        // than sp.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.dimen.dimen_18).toFloat())
                        return tv
                    }
                })
            }
            notice_title?.setText(notices[0].title)
            if (notices.size > 1) {
                // The Runnable reposts itself before advancing, with interval in seconds, or 1
                // when null. With 3 notices and interval 5, the direct run at once replaces
                // notices[0] with notices[1]. Five seconds later it shows notices[2]. On the next
                // tick currentIndex becomes 3, 3 % 3 shows notices[0], and the index resets to 0.
                scrollRunnable = Runnable {
                    parentHandler?.postDelayed(scrollRunnable, (interval ?: 1) * 1000L)
                    currentIndex++
                    notice_title?.setText(notices[currentIndex % notices.size].title)
                    if (notices[currentIndex % notices.size].titleColor != null && notices[currentIndex % notices.size].titleColor!!.isNotEmpty()) {
                        val next = notice_title!!.nextView as TextView
                        next.setTextColor(Color.parseColor(notices[currentIndex % notices.size].titleColor))
                    }
                    if (currentIndex == notices.size) {
                        currentIndex = 0
                    }
                }
                scrollRunnable?.run()
            }
            // The image is loaded on every visible call, with an empty URL when imageUrl is null.
            ImageLoader.loadImage(context, broad, imageUrl?:"")
        }
    }

    /**
     * Must be called before showNotices for the titles to keep rotating.
     */
    fun setParentHandler(handler: Handler?) {
        parentHandler = handler
    }
}
