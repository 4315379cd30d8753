/*
 * Wraps Glide calls that load a path, a URL or a drawable resource into an ImageView. The two path
 * loaders do nothing when the context, view or path is null or when the path is empty. The
 * resource and no-cache loaders require a non-null context and view.
 */
package com.mivetia.rancher.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * @Description: 简单封装glide框架
 */
class ImageLoader {
    companion object {
        fun loadImageFromFragment(activity: FragmentActivity?, view: ImageView?, path: String?) {
            activity?.let {
                view?.let { iv ->
                    if (path != null && !TextUtils.isEmpty(path)) {
                        if (path.startsWith("http")) {
                        }
                    }
                    // Null or empty paths are skipped, so Glide is never given an empty load
                    // request.
                    if (null != path && path.length > 0) {
                        Glide.with(it).load(path).dontAnimate().into(iv)
                    }
                }
            }


        }

        fun loadImage(context: Context?, view: ImageView?, path: String?) {
            context?.let {ctx ->
                view?.let { iv ->
                    if (path != null && !TextUtils.isEmpty(path)) {
                        if (path.startsWith("http")) {
                        }
                    }
                    if (null != path && path.length > 0) {
                        // When the context is an Activity, the request is bound to that Activity's
                        // lifecycle. Any other context goes to Glide.with as is.
                        val act:Activity? = ctx as? Activity
                        Glide.with(act ?: ctx).load(path).dontAnimate().into(iv)
                    }
                }
            }


        }

        fun loadResourceImage(context: Context?,view: ImageView?, resourceId: Int) {
            // A null context or view throws a NullPointerException here.
            Glide.with(context!!).load(resourceId).into(view!!)
        }

        fun loadImageNoCache(context: Context?,view: ImageView?,url: String) {
            // Skips both the memory cache and the disk cache, so the URL is fetched again on every
            // call.
            Glide.with(context!!).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(view!!)
        }
    }
}
