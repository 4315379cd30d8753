/*
 * Hosts a carousel inflated from a layout inside a full-width FrameLayout. Once setBanner receives
 * a list, it configures the carousel to loop and advance every 3000 ms, and a tap opens the tapped
 * banner's link.
 */
package com.mivetia.rancher.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.mivetia.rancher.R
import com.mivetia.rancher.adapter.BannerAdapter
import com.mivetia.rancher.bean.Banners
import com.mivetia.rancher.utils.WebJumpUtils
import org.cchao.carousel.CarouselView
import org.cchao.carousel.listener.OnItemClickListener

class BannerView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :  FrameLayout(context, attrs, defStyleAttr) {

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.layout_shop_banner,this,true)
    }

    fun setBanner(banners : ArrayList<Banners>?){
        // A null list skips both the carousel setup and the click listener, so the view keeps its
        // previous state.
        banners?.let {
            findViewById<CarouselView>(R.id.vp_shop_banner)?.let {
                it.with((context as? AppCompatActivity))
                    ?.setAdapter(BannerAdapter(banners)) //设置adapter
                    ?.setCanLoop(true) //设置是否循环滚动
                    ?.setAutoSwitch(true) // 设置是否自动滚动
                    ?.setDelayTime(3000) //设置滚动间隔
                    ?.start()
            }
            findViewById<CarouselView>(R.id.vp_shop_banner).setOnItemClickListener(object : OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    // position indexes the same list handed to BannerAdapter, so each tap resolves
                    // to the banner shown at that slot.
                    WebJumpUtils.openJumpUrl(context,banners[position].key,banners[position].link)
                }
            })
        }
    }
}
