/*
 * Feeds the carousel one page per banner, building each page's image on request.
 */
package com.mivetia.rancher.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.mivetia.rancher.bean.Banners
import com.mivetia.rancher.utils.ImageLoader
import org.cchao.carousel.CarouselAdapter

/**
 * The banner pages: one picture per banner.
 */
class BannerAdapter(private val banners: ArrayList<Banners>) : CarouselAdapter() {
    override fun getCount(): Int = banners.size

    override fun getView(parent: ViewGroup, position: Int): View {
        // A fresh ImageView per call fills the whole page and is center-cropped, so pictures of
        // any ratio cover it without borders.
        val image = ImageView(parent.context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        ImageLoader.loadImage(parent.context, image, banners[position].pictureUrl)
        return image
    }
}
