/*
 * Binds a coupon card from a BfCommonCouponModel: amount, rule text, title, range tag and dates, a
 * receive button or received stamp, and a collapsible usage-rule panel. The expanded state is kept
 * on the item's isExpand, so it survives rebinding. The tap handler flips both the flag and the
 * panel's visibility directly. Taps on the receive button reach the adapter's child-click listener
 * only for coupons not yet received. The rule panel's top margin and the card's bottom margin are
 * recomputed on every bind.
 */
package com.mivetia.rancher.adapter

import android.os.Build
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.BfCommonCouponModel
import com.mivetia.rancher.utils.WebJumpUtils
import kotlinx.android.synthetic.main.rv_item_preferential_promotion.view.*
import unnamed.getDimension
import unnamed.setSelfBackground
import unnamed.setViewVisibility

class PreferentialPromotionAdapter(couponList: MutableList<BfCommonCouponModel>) :
    BaseQuickAdapter<BfCommonCouponModel, BaseViewHolder>(
        R.layout.rv_item_preferential_promotion
        , couponList
    ) {

    override fun convert(helper: BaseViewHolder?, item: BfCommonCouponModel?) {
        bindCoupon(helper, item)
    }

    protected fun bindCoupon(helper: BaseViewHolder?, item: BfCommonCouponModel?) {
        // A null holder or a null item leaves the row as it was.
        val itemView = helper?.itemView ?: return
        item ?: return
        val received = item.receive
        val creditAmount = item.creditAmount ?: ""

        // Amounts of four or more characters, such as "1000", use the smaller dimen_25 text size.
        // Shorter ones, such as "50", use dimen_38, and a null amount counts as empty.
        if (creditAmount.length >= 4) {
            itemView.tv_credit?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.dimen.dimen_25).toFloat())
        } else {
            itemView.tv_credit?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(R.dimen.dimen_38).toFloat())
        }

        itemView.tv_credit?.text = item.creditAmount
        itemView.tv_use_rule?.text = item.getAmountRule()
        itemView.tv_coupon_name?.text = item.title
        itemView.tv_coupon_type?.text = item.usableRangeName
        itemView.tv_coupon_type?.setSelfBackground(R.color.color_f5ca5a, R.color.color_0c78b2c, R.dimen.dimen_32)
        itemView.tv_range_date?.text = item.getRangeDate()

        // A null receive value counts as not received.
        if (received == true) {
            itemView.tv_get_now?.let { it.setViewVisibility(false) }
            itemView.iv_received?.let { it.setViewVisibility(true) }
        } else {
            itemView.tv_get_now?.let { it.setViewVisibility(true) }
            itemView.iv_received?.let { it.setViewVisibility(false) }
            /**     点击可领取优惠券     */
            helper.addOnClickListener(R.id.tv_get_now)
        }

        /**
         *  true显示，false影藏
         */
        itemView.frame_rule?.let { it.setViewVisibility(item.isExpand) }

        /**  规则文字     */
        val ruleStr = item.usingRules
        // Both branches parse usingRules as HTML; the flagged call is used on API 24 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            itemView.tv_rule_str?.text = Html.fromHtml(ruleStr, Html.FROM_HTML_MODE_LEGACY)
        } else {
            itemView.tv_rule_str?.text = Html.fromHtml(ruleStr)
        }


        /**
         * 使用规则   展开
         * 使用规则   收起
         *
         * isExpand       是否展开了
         */
        itemView.tv_rule?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The listener captures this bind's item and itemView, so each rebind replaces it
                // with one for the new item.
                if (item.isExpand) {
                    /**     收起     */
                    item.isExpand = false
                    itemView.frame_rule?.visibility = View.GONE
                } else {
                    /**     展开    */
                    item.isExpand = true
                    itemView.frame_rule?.visibility = View.VISIBLE
                }
            }
        })

        /** frame_rule 的上边距 */
        val dTop = ((WebJumpUtils.getScreenWidth(mContext) - getDimension(R.dimen.dimen_24)) * 14 / 65) - getDimension(R.dimen.dimen_10)
        (itemView.frame_rule?.layoutParams as? FrameLayout.LayoutParams)?.apply {
            topMargin = dTop
            itemView.frame_rule?.layoutParams = this
        }

        /**  调整间距    */
        val itemViewMarginLayout: ViewGroup.MarginLayoutParams? =
            itemView.layoutParams as? ViewGroup.MarginLayoutParams
        // Only the card at the last index gets no bottom margin; every other card gets dimen_14.
        if (helper.adapterPosition == data.size - 1) {
            /**  最下面一项  */
            itemViewMarginLayout?.bottomMargin = getDimension(R.dimen.dimen_0)
        } else {
            /**  非最下面一项 ，间距修改为14     */
            itemViewMarginLayout?.bottomMargin = getDimension(R.dimen.dimen_14)
        }
        helper.itemView.layoutParams = itemViewMarginLayout
    }
}
