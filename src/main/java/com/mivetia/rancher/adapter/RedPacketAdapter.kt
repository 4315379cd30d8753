/*
 * Lists red packets or coupons for picking, with position 0 set apart as a "do not use" row.
 * getDefItemViewType gives position 0 the noUseType view type, and onCreateDefViewHolder inflates
 * a separate layout for that type. bindRedPacket fills the amount, limit and expiry fields only
 * for the other positions. Every row, the first included, shows the chosen background when its id
 * equals selectRed's id.
 */
package com.mivetia.rancher.adapter

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.RedPacketBean

class RedPacketAdapter(layoutId: Int, private val selectRed: RedPacketBean) :
    BaseQuickAdapter<RedPacketBean, BaseViewHolder>(layoutId) {
    /**
     * View type of the first row, matched both when holders are created and when rows are bound.
     */
    private var noUseType: Int = 1
    override fun convert(helper: BaseViewHolder, item: RedPacketBean) {
        bindRedPacket(helper, item)
    }

    protected fun bindRedPacket(helper: BaseViewHolder, item: RedPacketBean) {
        if (helper.adapterPosition != 0) {
            helper.setText(R.id.tv_red_packet_amount, item.amountStr)
            helper.setText(R.id.tv_hongbao_title, item.useLimit+":")
            // A present minimum-investment-day value takes the limit field; otherwise the limit
            // amount is shown there.
            if (item.minInvestDay!=null&&!item.minInvestDay.isNullOrEmpty()){
                helper.setText(R.id.tv_red_packet_limit, item.minInvestDay)
            }else{
                helper.setText(R.id.tv_red_packet_limit, item.limitAmount)
            }
            helper.setText(R.id.tv_expire_time, item.expireTimeFront)
        }
        if (selectRed.id == item.id) {
            helper.setBackgroundRes(R.id.red_select, R.mipmap.choose_pay)
        } else {
            helper.setBackgroundRes(R.id.red_select,  R.mipmap.unchoose_pay)
        }

        // Only the first row gets this description: type "6" gives the coupon wording (优惠券), and
        // any other type gives the red-packet wording (红包), taken from the item bound at position
        // 0.
        if (noUseType == getDefItemViewType(helper.position)) {
            if (item.type == "6") { //优惠券
                helper.setText(R.id.tv_no_use_desc, "不使用"+"优惠券")
            } else {
                helper.setText(R.id.tv_no_use_desc, "不使用"+"红包")
            }
        }
    }

    override fun getDefItemViewType(position: Int): Int {
        if (position == 0) {
            return noUseType
        }
        return super.getDefItemViewType(position)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return if (viewType == noUseType) {
            val view = getItemView(R.layout.dialog_item_no_red_packet_layout, parent)
            DefRedPacket(view)
        } else {
            super.onCreateDefViewHolder(parent, viewType)
        }
    }

    class DefRedPacket(view: View) : BaseViewHolder(view)
}
