/*
 * Binds promotional goods cards in a BaseQuickAdapter list. convert casts each row item to
 * ImmediateUseGoodModel and hands it to bindGoods, which fills the name, the image, two coupon
 * labels, a member price with a resized currency prefix, the non-member price and a paid-buyer
 * count. When the holder, its view or the model is null nothing is bound, and nothing is reset
 * either.
 */
package com.mivetia.rancher.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.ImmediateUseGoodModel
import com.mivetia.rancher.widget.CustomRoundAngleImageView
import unnamed.getDimension
import unnamed.setSelfBackground
import unnamed.setVisibilityWithText

/**
 * desc：十周年大促场景化商品
 */

class TenYearsGoodsListAdapter(layoutResId: Int) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {
    /**
     * 绑定视图
     */
    override fun convert(holder: BaseViewHolder?, item: Any?) {
        // A null item passes this cast, but an item of any other type makes it throw
        // ClassCastException.
        bindGoods(holder, item as ImmediateUseGoodModel?)
    }

    /**
     * 绑定商品视图
     */
    protected fun bindGoods(holder: BaseViewHolder?, model: ImmediateUseGoodModel?) {
        if (holder != null) {
            val itemView = holder.itemView
            if (itemView != null) {
                if (model != null) {
                    itemView.findViewById<TextView>(R.id.tv_product_name)?.let {
                        it.text = model.goodsName
                    }

                    // The default_f placeholder shows until the image at model.path loads, and the
                    // target image view is looked up by id on every bind.
                    Glide.with(mContext)
                            .load(model.path)
                            .placeholder(R.mipmap.default_f)
                            .into(itemView.findViewById<CustomRoundAngleImageView>(R.id.iv_product))

                    itemView.findViewById<TextView>(R.id.tv_coupon_label1)?.run {
                        setVisibilityWithText(model.firstCouponLabel)
                    }
                    itemView.findViewById<TextView>(R.id.tv_coupon_label2)?.run {
                        setVisibilityWithText(model.secondCouponLabel)
                    }

                    // Both coupon labels get the same background arguments on every bind, after
                    // their text has been set.
                    itemView.findViewById<TextView>(R.id.tv_coupon_label1)?.run {
                        setSelfBackground(R.color.color_ffffff, R.dimen.dimen_4, R.color.color_fa5151, R.dimen.dimen_1)
                    }

                    itemView.findViewById<TextView>(R.id.tv_coupon_label2)?.run {
                        setSelfBackground(R.color.color_ffffff, R.dimen.dimen_4, R.color.color_fa5151, R.dimen.dimen_1)
                    }

                    val memberPriceStr = "¥ ${model.memberSalingPrice}"
                    val ss = SpannableString(memberPriceStr)
                    val ass = AbsoluteSizeSpan(getDimension(R.dimen.dimen_13))
                    // The span covers indices 0 to 2, the currency sign and the following space,
                    // so only that prefix takes the dimen_13 size; in "¥ 19.9" only "¥ " is
                    // resized.
                    ss.setSpan(ass,
                            0, //开始
                            2, //结束
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    itemView.findViewById<TextView>(R.id.tv_member_price)?.let {
                        it.text = ss
                    }

                    val originPriceStr = "非会员 ¥ ${model.salingPrice}"
                    itemView.findViewById<TextView>(R.id.tv_origin_price)?.let {
                        it.text = originPriceStr
                    }

                    val sellStock: Int = model?.sellStock ?: 0
                    // Counts above 9999 are shown in units of ten thousand using integer division,
                    // so 25000 gives "2w人付款" and 9999 gives "9999人付款"; a null sellStock counts as
                    // 0.
                    val peopleStr = if (sellStock > 9999) {
                        "${sellStock / 10000}w人付款"
                    }else{
                        "${sellStock}人付款"
                    }
                    itemView.findViewById<TextView>(R.id.tv_people)?.let {
                        it.text = peopleStr
                    }
                }
            }
        }
    }
}
