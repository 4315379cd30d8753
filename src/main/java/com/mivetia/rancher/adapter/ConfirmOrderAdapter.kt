/*
 * Binds one order-confirmation row from a BfOrderModel: image, name, price, count, an optional
 * coupon line, total price and subsidy tag. Missing text falls back to "-" and a missing count to
 * 0, so a null order still binds.
 */
package com.mivetia.rancher.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.BfOrderModel
import com.mivetia.rancher.utils.ImageLoader
import kotlinx.android.synthetic.main.item_confirm_order.view.*
import unnamed.getColor
import unnamed.getDimension
import unnamed.setViewVisibility

class ConfirmOrderAdapter(list: MutableList<Any>) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_confirm_order, list) {


    override fun convert(helper: BaseViewHolder?, item: Any?) {
        // Every list element must be a BfOrderModel or null; any other type fails this cast.
        bindOrder(helper, item as BfOrderModel?)
    }

    protected fun bindOrder(helper: BaseViewHolder?, order: BfOrderModel?) {
        if (helper?.itemView == null) {
            return
        }
        with(helper.itemView) {

            ImageLoader.loadImage(mContext, this.iv_product, order?.smallPic)
            this.tv_good_name?.text = order?.goodsName ?: "-"
            this.tv_money?.text = order?.priceStrValue ?: "-"

            this.tv_count?.text = "x${order?.goodsCount ?: 0}"

            //优惠券
            val coupon = order?.goodsCoupon

            // With no coupon the whole coupon row is hidden. Otherwise its amount is red when the
            // coupon has an id and gray when it does not.
            if (coupon == null) {
                this.ll_coupon?.visibility = View.GONE
            } else {
                this.ll_coupon?.visibility = View.VISIBLE
                this.tv_coupon_value?.text = coupon?.creditAmountStr ?: "-"

                this.tv_coupon_value?.setTextColor(getColor(if (coupon?.id != null) R.color.color_fa5151 else R.color.color_999999))

            }

            this.tv_total_count?.text = "共1件"

            // Only the first character (range 0 to 1) gets the dimen_14 size. For a null price
            // that is the lone "-".
            val ss = SpannableString(order?.goodsPreferentialPriceStrValue ?: "-")
            ss.setSpan(
                AbsoluteSizeSpan(getDimension(R.dimen.dimen_14)),
                0,
                1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            this.tv_total_money?.text = ss

            // Passes true only when isSubsidies is exactly false, so a null order or null flag
            // passes false.
            this.tv_subsidy_tag?.setViewVisibility(order?.isSubsidies == false)

            // Routes taps on the coupon row to the adapter's child-click listener.
            helper?.addOnClickListener(R.id.ll_coupon)

        }
    }

}
