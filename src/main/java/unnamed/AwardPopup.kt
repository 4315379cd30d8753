/*
 * Builds a full-screen award popup from pop_layout, using the given drawable or, when that is
 * null, an image Glide loads from picPath. It follows the same flow as AdvertPopup but has no
 * cancel button, no dismiss listener and no HomeActivity state. Tapping anywhere in rl_award
 * notifies the listener and dismisses, but only once imageReady is true. bindImage falls back to
 * R.mipmap.default_f on a failed load, and on API 23 and above chains an entry animation into a
 * bounce animation.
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
import android.widget.RelativeLayout
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.mivetia.rancher.R

class AwardPopup(
    private val context: Context?,
    private val picPath: String,
    private val picture: Drawable?,
    val listener: AwardClickListener
) {
    val popup = PopupWindow()

    /**
     * Reset to false by buildPopup; the tap on rl_award is ignored until bindImage or the
     * animation end sets it true.
     */
    var imageReady = false

    interface AwardClickListener {
        fun onClick()
    }

    fun buildPopup(): PopupWindow {
        imageReady = false
        val view = LayoutInflater.from(context).inflate(R.layout.pop_layout, null, false)
        popup.isOutsideTouchable = false

        // When there is no preloaded drawable, Glide loads picPath asynchronously; context must be
        // non-null or !! throws.
        if (picture == null) {
            com.bumptech.glide.Glide.with(context!!).load(picPath)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        bindImage(view, resource)
                    }

                    // A failed load still calls bindImage with null, so the default image is shown
                    // and the popup can be tapped away.
                    override fun onLoadFailed(drawable: Drawable?) {
                        super.onLoadFailed(drawable)
                        bindImage(view, null)
                    }
                })
        } else {
            bindImage(view, picture)
        }

        // The whole rl_award area is the tap target, and dismissal happens only through this tap
        // or dismissIfShowing.
        view.findViewById<RelativeLayout>(R.id.rl_award).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (popup.isShowing) {
                    if (imageReady) {
                        listener.onClick()
                        popup.dismiss()
                    }
                }
            }
        })
        popup.contentView = view
        popup.width = ViewGroup.LayoutParams.MATCH_PARENT
        popup.height = ViewGroup.LayoutParams.MATCH_PARENT

        return popup
    }

    fun dismissIfShowing() {
        if (popup.isShowing) {
            popup.dismiss()
        }
    }

    /**
     * Both the success and failure paths make the image visible and go through the same animation
     * step.
     */
    fun bindImage(view: View, drawable: Drawable?) {
        if (drawable == null) {
            val image = view.findViewById<ImageView>(R.id.pop_award_img)
            image.setImageDrawable(context!!.resources.getDrawable(R.mipmap.default_f))
        } else {
            view.findViewById<ImageView>(R.id.pop_award_img).setImageDrawable(drawable)
        }
        val image = view.findViewById<ImageView>(R.id.pop_award_img)
        image.visibility = View.VISIBLE
        // API 23 and above animate; lower levels become tappable at once.
        if (Build.VERSION.SDK_INT >= 23) {
            val anim = AnimationUtils.loadAnimation(context, R.anim.bottom2top)
            val anim2 = AnimationUtils.loadAnimation(context, R.anim.bottom2top2)

            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {

                }

                // Replaces the finished entry animation with anim2, using a bounce interpolator,
                // and only then allows taps.
                override fun onAnimationEnd(animation: Animation) {
                    val img_bottom = view.findViewById<LinearLayout>(R.id.ll__award_img)
                    img_bottom.clearAnimation() // 清除动画

                    // 添加新动画
                    anim2.fillAfter = true // 动画执行完后是否停留在执行完的状态
                    anim2.interpolator = BounceInterpolator()
                    img_bottom.animation = anim2
                    imageReady = true
                }

                // Blocks taps while the entry animation runs.
                override fun onAnimationStart(animation: Animation) {
                    imageReady = false
                }
            })
            anim.fillAfter = true
            anim.interpolator = BounceInterpolator()
            // Overrides the bounce interpolator set on the line above, so the entry animation is
            // linear.
            anim.interpolator = LinearInterpolator()
            view.findViewById<LinearLayout>(R.id.ll__award_img).animation = anim
            // Set true as soon as the animation is attached; onAnimationStart sets it back to
            // false once the animation actually begins.
            imageReady = true
        } else {
            imageReady = true
        }
    }
}
