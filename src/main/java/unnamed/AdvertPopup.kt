/*
 * Builds a full-screen advert popup whose image is either the supplied drawable or, when that is
 * null, loaded by Glide from picPath. bindImage shows the image, or R.mipmap.default_f if loading
 * failed. On API 23 and above it runs an entry animation that hands off to a bounce animation.
 * imageReady gates both click handlers, so taps before an image is bound do nothing.
 * HomeActivity.isRefreshing is set true when the popup is built and cleared by
 * AdvertDismissListener on every dismissal. Call buildPopup, then show the returned window;
 * dismissIfShowing is harmless when nothing is shown.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity

class AdvertPopup(
    private val context: Context?,
    private val picPath: String,
    private val picture: Drawable?,
    val listener: AdvertClickListener
) {

    val popup = PopupWindow()
    /**
     * Reset to false by buildPopup and set true by bindImage paths; while false, both the advert
     * and cancel taps are ignored.
     */
    var imageReady = false

    interface AdvertClickListener {
        fun onClick()
    }

    fun buildPopup(): PopupWindow {
        imageReady = false
        // Cleared again by the dismiss listener registered below, so any way of closing the popup
        // resets it.
        HomeActivity.isRefreshing = true
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_adver_layout, null, false)
        popup.isOutsideTouchable = false
        view.findViewById<LinearLayout>(R.id.rl_award).visibility = View.VISIBLE

        // Glide loads asynchronously, so bindImage may run after the popup is already showing;
        // context must be non-null here or !! throws.
        if (picture == null) {
            com.bumptech.glide.Glide.with(context!!).load(picPath)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        bindImage(view, resource)
                    }

                    // A failed load still calls bindImage with null, so the default image appears
                    // and the popup becomes usable.
                    override fun onLoadFailed(drawable: Drawable?) {
                        super.onLoadFailed(drawable)
                        bindImage(view, null)
                    }
                })
        } else {
            bindImage(view, picture)
        }
        // Notifies the listener first and then dismisses; isRefreshing is cleared here and again
        // by the dismiss listener.
        view.findViewById<ImageView>(R.id.pop_award_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (popup.isShowing) {
                    if (imageReady) {
                        listener.onClick()
                        HomeActivity.isRefreshing = false
                        popup.dismiss()
                    }
                }
            }
        })
        // Cancel only dismisses, without notifying the listener.
        view.findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener {
            if (popup.isShowing) {
                if (imageReady) {
                    popup.dismiss()
                }
            }
        }
        popup.contentView = view
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT
        popup.height = ViewGroup.LayoutParams.MATCH_PARENT

        // Runs for every dismissal, whether from a tap or from dismissIfShowing.
        popup.setOnDismissListener(AdvertDismissListener)
        return popup
    }

    fun dismissIfShowing() {
        if (popup.isShowing) {
            popup.dismiss()
        }
    }

    /**
     * A null drawable means the Glide load failed: the default image and the cancel button are
     * shown at once, without animation.
     */
    fun bindImage(view: View, drawable: Drawable?) {
        if (drawable == null) {
            val imageView = view.findViewById<ImageView>(R.id.pop_award_img)
            imageView.setImageDrawable(context!!.resources.getDrawable(R.mipmap.default_f))

            view.findViewById<ImageView>(R.id.iv_cancel).visibility = View.VISIBLE
            imageReady = true
        } else {
            view.findViewById<ImageView>(R.id.pop_award_img).setImageDrawable(drawable)
            val image = view.findViewById<ImageView>(R.id.pop_award_img)
            image.visibility = View.VISIBLE
            // Below API 23 there is no animation, so cancel is shown and clicks are enabled
            // immediately.
            if (Build.VERSION.SDK_INT < 23) {
                view.findViewById<ImageView>(R.id.iv_cancel).visibility = View.VISIBLE
                imageReady = true
            } else {
                try {
                    val anim = AnimationUtils.loadAnimation(context, R.anim.bottom2top)
                    val anim2 = AnimationUtils.loadAnimation(context, R.anim.bottom2top2)
                    // The chain runs as entry animation, then onAnimationEnd swaps in anim2 with a
                    // bounce, and only then are cancel and clicks enabled.
                    anim.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation) {

                        }

                        override fun onAnimationEnd(animation: Animation) {
                            val img_bottom = view.findViewById<LinearLayout>(R.id.ll_award_img)
                            img_bottom.clearAnimation() // 清除动画

                            // 添加新动画
                            anim2.fillAfter = true // 动画执行完后是否停留在执行完的状态
                            anim2.interpolator = BounceInterpolator()
                            img_bottom.animation = anim2
                            imageReady = true
                            view.findViewById<ImageView>(R.id.iv_cancel).visibility = View.VISIBLE
                        }

                        // Hides cancel and blocks clicks while the entry animation plays, undoing
                        // the true set right after the animation is attached.
                        override fun onAnimationStart(animation: Animation) {
                            imageReady = false
                            view.findViewById<ImageView>(R.id.iv_cancel).visibility = View.GONE
                        }
                    })
                    anim.fillAfter = true
                    anim.interpolator = BounceInterpolator()
                    // This assignment replaces the bounce interpolator, so the entry animation
                    // runs linearly.
                    anim.interpolator = LinearInterpolator()
                    view.findViewById<LinearLayout>(R.id.ll_award_img).animation = anim
                    imageReady = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    imageReady = true
                    view.findViewById<ImageView>(R.id.iv_cancel).visibility = View.VISIBLE
                }
            }
        }
    }
}
