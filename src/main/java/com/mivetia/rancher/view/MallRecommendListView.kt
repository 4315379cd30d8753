/*
 * Extends the goods grid with one vertical header holding, top to bottom, a banner, the coupon
 * icon and a shop-event view, and setData fills all three from a GoodsIndexBean. The shop-event
 * view's onFinish callback is passed on to the listener set through setOnMallRecommendListener.
 * loadGoods also tags that view once the base load has started.
 */
package com.mivetia.rancher.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.mivetia.rancher.bean.GoodsIndexBean
import com.trello.rxlifecycle4.components.support.RxFragment

class MallRecommendListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GoodsListView(context, attrs, defStyleAttr) {

    private var bannerView: BannerView? = null
    private var shopEventView: ShopEventView? = null
    private var couponCenterView: CouponCenterIconView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onFinishInflate runs only when the view is inflated from XML, so a view built in code
        // gets no header here.
        addHeaderLayout()
    }

    private fun addHeaderLayout() {
        goodAdapter?.let {
            // goodAdapter must already be set by initView, or no header is added; the count check
            // stops a second header from being added.
            if (it.headerLayoutCount == 0) {
                val headerLayout = LinearLayout(context)
                headerLayout.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                headerLayout.orientation = LinearLayout.VERTICAL
                bannerView = BannerView(context)
                headerLayout.addView(bannerView)
                couponCenterView = CouponCenterIconView(context)
                headerLayout.addView(couponCenterView)
                shopEventView = ShopEventView(context)
                shopEventView?.initViews()
                shopEventView?.setOnShopEventListener(object :ShopEventView.OnShopEventListener{
                    override fun onFinish() {
                        listener?.onRecommendAction()
                    }
                })
                headerLayout.addView(shopEventView)
                it.addHeaderView(headerLayout)
            }
        }
    }

    fun setData(bean: GoodsIndexBean?) {
        // A null bean leaves the header views unchanged.
        bean?.let {
            bannerView?.setBanner(it.banners)
            shopEventView?.setData(it)
            couponCenterView?.setData(it.couponCenterIcon)
        }
    }

    fun refreshShopEvent() {
        // Only cancels the event view's timer; nothing is reloaded here.
        shopEventView?.cancelTimer()
    }

    override fun loadGoods(page: Int, fragment: RxFragment?) {
        super.loadGoods(page, fragment)
        shopEventView?.setGoodTag("猜你喜欢")
    }

    private var listener: MallRecommendListener? = null
    fun setOnMallRecommendListener(listener: MallRecommendListener?) {
        this.listener = listener
    }

    interface MallRecommendListener {
        fun onRecommendAction()
    }
}
