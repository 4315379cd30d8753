/*
 * Binds goods into a category listing row. bindGoodsItem fills the image, name, sales text and
 * both prices, and loads the add-to-cart icon from shoppingPath. It registers child clicks on the
 * cart icon and the detail area. It then rebuilds the tag strip as bordered text labels.
 */
package com.mivetia.rancher.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.GoodsBean
import com.mivetia.rancher.utils.ImageLoader

class ShopAfterClassifyAdapter(layoutId: Int) :
    BaseQuickAdapter<GoodsBean, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: GoodsBean) {
        bindGoodsItem(helper, item)
    }

    protected fun bindGoodsItem(helper: BaseViewHolder, item: GoodsBean) {
        Glide.with(mContext).load(item.path).placeholder(R.mipmap.default_f)
            .into(helper.getView<ImageView>(R.id.iv_shop_x))
        helper.setText(R.id.tv_shoptype_title, item.goods_name)
        helper.setText(R.id.tv_shoptype_amount, item.sellStockStr)
        helper.setText(R.id.tv_shoptype_price, item.saling_price)
        helper.setText(R.id.tv_shoptype_m_price, item.member_saling_price)
        ImageLoader.loadImage(mContext, helper.getView(R.id.iv_add_car), item.shoppingPath!!)
        helper.addOnClickListener(R.id.iv_add_car)
        helper.addOnClickListener(R.id.ll_goods_detail)

        // The strip starts hidden on each bind and is cleared and shown only when tags exist, so a
        // recycled row does not keep another item's visibility.
        helper.setGone(R.id.ll_shoptype_tag, false)
        val tags = item.tags
        if (tags != null && tags.size > 0) {
            helper.getView<LinearLayout>(R.id.ll_shoptype_tag).removeAllViews()
            helper.setGone(R.id.ll_shoptype_tag, true)
            for (tag in tags) {
                val mGradientDrawable = GradientDrawable()
                // An empty colour leaves the label with no stroke and the TextView's default text
                // colour. A non-empty one, such as "#FA5151", is parsed by Color.parseColor for
                // both the border and the text, and a value it cannot parse throws
                // IllegalArgumentException.
                if (tag.color.isNotEmpty()) {
                    mGradientDrawable.setStroke(1, Color.parseColor(tag.color))
                }
                mGradientDrawable.cornerRadius = 2f
                val mTextView = TextView(mContext)
                mTextView.setBackgroundDrawable(mGradientDrawable)
                if (tag.color.isNotEmpty()) {
                    mTextView.setTextColor(Color.parseColor(tag.color))
                }
                mTextView.text = tag.tagName
                mTextView.textSize = 8f
                // Each label wraps its text and fills the strip's height; the padding of 3 and
                // left margin of 10 are raw pixels, not dp.
                val mLayoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                mTextView.setPadding(3, 0, 3, 0)
                mLayoutParams.setMargins(10, 0, 0, 0)
                mTextView.layoutParams = mLayoutParams
                helper.getView<LinearLayout>(R.id.ll_shoptype_tag).addView(mTextView)
            }
        }
    }
}
