/*
 * Binds goods into a two-column product grid. bindGoods sets the name and image and rebuilds the
 * strip of tag images. It also sizes the cover to half the screen width, fills the coupon labels,
 * prices and sales text, and picks column margins from the position counted after header rows.
 * Rows are recycled, so padding, layout params and tag views are rewritten on every bind.
 */
package com.mivetia.rancher.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.GoodsBean
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.widget.CustomRoundAngleImageView
import unnamed.getDimension
import unnamed.setSelfBackground
import unnamed.setVisibilityWithText

/**
 * 商品列表Item
 */
data class ShopAdapter(private val layoutResId: Int) : BaseQuickAdapter<GoodsBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: GoodsBean?) {
        bindGoods(helper, item)
    }

    protected fun bindGoods(helper: BaseViewHolder?, item: GoodsBean?) {
        helper!!.setText(R.id.tv_shop_name, item!!.goods_name)
        Glide.with(mContext).load(item.path).placeholder(R.mipmap.default_f)
            .into(helper.getView<ImageView>(R.id.iv_shop_x)!!)
        // Padding on the row background is reset to zero on each bind, and taps on it are reported
        // through the adapter's child-click listener.
        helper.getView<View>(R.id.ll_shop_bg).setPadding(0,0,0,0)
        helper.addOnClickListener(R.id.ll_shop_bg)

        val tags = item.tags
        // Old tag views are removed first because the holder may come from another item; null or
        // empty tags only hide the strip.
        if (tags != null && tags.isNotEmpty()) {
            helper.getView<LinearLayout>(R.id.ll_tags).removeAllViews()
            helper.setGone(R.id.ll_tags, true)
            for (tag in tags) {
                // A tag without an image path adds no view; each tag image is 44dp square with a
                // 2dp left gap.
                if (tag.imgPath != null && tag.imgPath != "") {
                    val tagImageView = ImageView(mContext)
                    val width = WebJumpUtils.dipToPx(mContext, 44f)
                    val height = WebJumpUtils.dipToPx(mContext, 44f)
                    val tagLayoutParams = LinearLayout.LayoutParams(width, height)
                    tagLayoutParams.setMargins(WebJumpUtils.dipToPx(mContext, 2f), 0, 0, 0)
                    tagImageView.layoutParams = tagLayoutParams
                    ImageLoader.loadImage(mContext, tagImageView, tag.imgPath)
                    helper.getView<LinearLayout>(R.id.ll_tags).addView(tagImageView)
                }
            }
        } else {
            helper.setGone(R.id.ll_tags, false)
        }

        helper.itemView.apply {
            /** 商品图片 */
            val ivShopLayoutParams =
                findViewById<CustomRoundAngleImageView>(R.id.iv_shop)?.layoutParams as? LinearLayout.LayoutParams
            // The cover height is half of what is left after taking dimen_34 from the screen
            // width, so one cover fits one column; for example a 1080 px screen and a value of 34
            // give (1080 - 34) / 2 = 523.
            ivShopLayoutParams?.height =
                (WebJumpUtils.getScreenWidth(mContext) - getDimension(R.dimen.dimen_34)) / 2
            findViewById<CustomRoundAngleImageView>(R.id.iv_shop)?.layoutParams = ivShopLayoutParams

            /** 商卖标签 */
            findViewById<LinearLayout>(R.id.ll_shop_tags)?.visibility = View.VISIBLE
            // Both coupon labels get the same colours and dimensions through setSelfBackground,
            // and their text comes from firstCouponLabel and secondCouponLabel through
            // setVisibilityWithText.
            findViewById<TextView>(R.id.tv_coupon_tag)?.apply {
                setSelfBackground(
                    R.color.color_ffffff,
                    R.dimen.dimen_4,
                    R.color.color_fa5151,
                    R.dimen.dimen_1
                )
            }
            findViewById<TextView>(R.id.tv_coupon_tag)?.setVisibilityWithText(item.firstCouponLabel())
            findViewById<TextView>(R.id.tv_year_tag)?.apply {
                setSelfBackground(
                    R.color.color_ffffff,
                    R.dimen.dimen_4,
                    R.color.color_fa5151,
                    R.dimen.dimen_1
                )
            }
            findViewById<TextView>(R.id.tv_year_tag)?.setVisibilityWithText(item.secondCouponLabel())

            /** 商品价格 */
            val memberPriceStr = "¥ ${item.member_saling_price}"
            val spannableString = SpannableString(memberPriceStr)
            // The span covers indices 0 to 2, the "¥ " prefix, so only the currency sign and its
            // space take the dimen_13 size; in "¥ 99" the digits keep the view's own size.
            spannableString.setSpan(AbsoluteSizeSpan(getDimension(R.dimen.dimen_13)), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.tv_member_price)?.text = spannableString
            val originPriceStr = "非会员 ¥ ${item.saling_price}"
            findViewById<TextView>(R.id.tv_origin_price)?.text = originPriceStr

            /** 购买人数 */
            findViewById<TextView>(R.id.tv_buy_people)?.text = item.sellStockStr

            /** 左右列间距 */
            val layoutPosition =
                helper.adapterPosition - headerLayoutCount
            // Even indices after the headers form the left column (left margin dimen_12, right
            // dimen_5), and odd ones form the right column with the margins swapped; for example
            // adapterPosition 3 with one header gives 2, a left item.
            val isRight = layoutPosition % 2 == 1
            val llRancherLayoutParams =
                findViewById<LinearLayout>(R.id.item_rancher)?.layoutParams as? ViewGroup.MarginLayoutParams
            llRancherLayoutParams?.leftMargin = if (isRight) getDimension(R.dimen.dimen_5) else getDimension(R.dimen.dimen_12)
            llRancherLayoutParams?.rightMargin = if (isRight) getDimension(R.dimen.dimen_12) else getDimension(R.dimen.dimen_5)
            findViewById<LinearLayout>(R.id.item_rancher)?.layoutParams = llRancherLayoutParams
        }
    }
}
