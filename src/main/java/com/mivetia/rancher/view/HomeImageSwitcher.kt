/*
 * Rotates banner images in an ImageSwitcher and fixes its height once, from the screen width, on
 * first layout. setBanners resets the rotation and hides the view for a null or empty list;
 * otherwise it loads the first picture. With more than one banner it adds slide animations and
 * starts a Runnable that re-posts itself, loads the current picture and advances index_pic. The
 * click listener maps index_pic back to the banner on screen, and stopAutoPlay removes the pending
 * Runnable.
 */
package com.mivetia.rancher.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.ViewSwitcher
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.Banners
import com.mivetia.rancher.utils.WebJumpUtils
import unnamed.getDimension

class HomeImageSwitcher @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageSwitcher(context, attrs) {

    //首次布局时按屏幕宽度重新设置高度
    init {
        // The listener removes itself after its first call, so the height is set only once.
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val params = layoutParams as? ViewGroup.MarginLayoutParams
                params?.let {
                    //利用当前控件的布局参数设置为ViewGroup.MarginLayoutParams
                    val deviceWidth = WebJumpUtils.getScreenWidth(context)
                    //宽高比 327：71
                    it.height = (((deviceWidth - getDimension(R.dimen.dimen_30)) * 71).toDouble() / 327).toInt()
                    layoutParams = it
                }
                viewTreeObserver?.removeOnGlobalLayoutListener(this)//不再接收回调方法
            }
        })
    }

    var runnable_pic: Runnable? = null
    var rotationHandler: Handler = Handler()
    var index_pic = 0

    fun setBanners(banners: ArrayList<Banners>?, delaySeconds: Int?) {
        // Stops the rotation from any earlier call before index_pic is reset, so an old loop does
        // not keep advancing the new index.
        rotationHandler.removeCallbacksAndMessages(runnable_pic)
        rotationHandler.removeCallbacks(runnable_pic)
        index_pic = 0
        if (banners == null || banners.isEmpty()) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }
        reset()
        context?.let {
            if (banners.size > 1) {
                setInAnimation(AnimationUtils.loadAnimation(it, R.anim.anim_marquee_in))
                setOutAnimation(AnimationUtils.loadAnimation(it, R.anim.anim_marquee_out))
            }
        }

        setOnClickListener {
            // The rotation moves the index on once it has loaded a banner, so the one shown is the
            // one before it.
            banners[(index_pic + banners.size - 1) % banners.size].let { banner ->
                if (banner.key.isNullOrEmpty()) {
                    // Null or empty keys and links are turned into empty strings before
                    // openJumpUrl gets them.
                    banner.key = ""
                }
                if (banner.link.isNullOrEmpty()) {
                    banner.link = ""
                }
                context?.let {
                    WebJumpUtils.openJumpUrl(it, banner.key, banner.link)
                }
            }
        }

        // setFactory adds the switcher's two child views, and ViewSwitcher refuses a third, so
        // later setBanners calls skip it.
        if (childCount < 2) {
            context?.let { setFactory(ImageViewFactory(it)) }
        }
        loadPicture(banners)
        if (banners.size > 1) {
            runnable_pic = object : Runnable {
                override fun run() {
                    // The next step is posted before this one loads. With 3 banners the first run
                    // loads index 0 and leaves index_pic at 1; later runs leave it at 2, then wrap
                    // it to 0.
                    rotationHandler.postDelayed(runnable_pic!!, (delaySeconds ?: 0) * 1000L)
                    loadPicture(banners)
                    index_pic++
                    if (index_pic == banners.size) {
                        index_pic = 0
                    }
                }
            }
            runnable_pic!!.run()
        }
    }

    //加载图片
    private fun loadPicture(list: ArrayList<Banners>) {
        // An out-of-range index or a null picture URL loads nothing.
        if (index_pic < list.size) {
            val banner = list[index_pic]
            Log.e("Main", "pictureUrl:${banner.pictureUrl}")
            banner.pictureUrl?.let {
                if (context != null) {
                    Glide.with(context)
                            .load(it)
                            .placeholder(R.mipmap.default_f)
                            .into(object : SimpleTarget<Drawable>() {
                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                    setImageDrawable(resource)
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    super.onLoadFailed(errorDrawable)
                                    // A failed load hides the whole switcher until setBanners is
                                    // called again with a non-empty list.
                                    visibility = View.GONE
                                }
                            })
                }
            }
        }
    }

    //停止自动播放
    fun stopAutoPlay() {
        rotationHandler.removeCallbacksAndMessages(runnable_pic)
        rotationHandler.removeCallbacks(runnable_pic)
    }

    //创建ImageView的工厂
    internal class ImageViewFactory(private val context: Context) : ViewSwitcher.ViewFactory {
        override fun makeView(): View {
            var imageView = createImageView()
            // FIT_XY stretches the image to the view's size without keeping its aspect ratio.
            imageView.scaleType = ImageView.ScaleType.FIT_XY//填充差不多的大小
            return imageView
        }

        private fun createImageView(): ImageView {
            return ImageView(context)
        }
    }
}
