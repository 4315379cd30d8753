/*
 * Shows each coupon's full description next to a select icon whose look follows the coupon's
 * isChosen flag, and forwards icon clicks to the adapter.
 */
package com.mivetia.rancher.adapter

import android.graphics.drawable.StateListDrawable
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.BfGoodsCoupon

/**
 * 选择优惠券适配器
 */
class BfSelectCouponAdapter(list: List<BfGoodsCoupon>) : BaseQuickAdapter<BfGoodsCoupon, BaseViewHolder>(R.layout.item_select_coupon, list) {

    override fun convert(holder: BaseViewHolder?, bean: BfGoodsCoupon?) {
        // Nothing is bound when either the holder's view or the coupon is missing.
        if (holder?.itemView == null || bean == null) return

        // A fresh selector per bind maps the selected state to choose_regtangle and its negation
        // to retangle, so setting isSelected swaps the image without reloading it.
        val selector = StateListDrawable()
        selector.addState(intArrayOf(android.R.attr.state_selected), androidx.core.content.ContextCompat.getDrawable(mContext, R.mipmap.choose_regtangle))
        selector.addState(intArrayOf(-android.R.attr.state_selected), androidx.core.content.ContextCompat.getDrawable(mContext, R.mipmap.retangle))

        holder.itemView?.findViewById<ImageView>(R.id.iv_select)?.background = selector
        // A null isChosen counts as not chosen.
        holder.itemView?.findViewById<ImageView>(R.id.iv_select)?.isSelected = bean.isChosen == true
        holder.itemView?.findViewById<TextView>(R.id.tv_coupon_name)?.text = bean.getFullCouponDesc()
        holder.addOnClickListener(R.id.iv_select)
    }
}
