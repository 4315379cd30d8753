/*
 * Binds red packet rows from MyRedPacketBean, choosing the amount text and which limit or take
 * views show from each bean's type. The styling depends on the adapter-wide state string: "0" uses
 * the active backgrounds and dark text, and "2" uses grey ones and shows the iv_state image. Any
 * other state leaves the layout's own styling. Taps on tv_usenow and, for type 1, tv_take go to
 * the adapter's child click listener.
 */
package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.MyRedPacketBean

/**
 * state is fixed for the adapter, so every row gets the same styling branch.
 */
class MyRedPacketAdapter(layoutResId: Int, private val state: String) :
    BaseQuickAdapter<MyRedPacketBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder?, bean: MyRedPacketBean?) {
        bindRedPacketItem(holder, bean)
    }

    protected fun bindRedPacketItem(viewHolder: BaseViewHolder?, bean: MyRedPacketBean?) {
        viewHolder?.setText(R.id.tv_red_money, bean?.amountStr)
        viewHolder?.setText(R.id.tv_expire_time, bean?.expireTimeFront)
        viewHolder?.setText(R.id.tv_useLimit, bean?.useLimit)
        // Registered on every row, whatever state later makes visible.
        viewHolder?.addOnClickListener(R.id.tv_usenow)//去使用
        // Only type 1 shows tv_take and wires its click. A recycled row starts again from the
        // layout's state: the limit texts shown and tv_take hidden.
        viewHolder?.setVisible(R.id.tv_useLimit, true)
        viewHolder?.setVisible(R.id.tv_no_repeat, true)
        viewHolder?.setVisible(R.id.tv_take, false)
        if (bean?.type == 1) {
            viewHolder?.setText(R.id.wallet_tv_amount, bean.canFetchDesc)
            viewHolder?.setVisible(R.id.tv_useLimit, false)
            viewHolder?.setVisible(R.id.tv_no_repeat, false)
            viewHolder?.setVisible(R.id.tv_take, true)
            viewHolder?.addOnClickListener(R.id.tv_take)
        } else if (bean?.type == 2) {
            viewHolder?.setText(R.id.wallet_tv_amount, bean.minInvestDay)
        } else if (bean?.type == 5) {
            viewHolder?.setText(R.id.wallet_tv_amount, bean.minInvestDay)
        } else {
            viewHolder?.setText(R.id.wallet_tv_amount, bean?.residual)
            viewHolder?.setText(R.id.wallet_tv_amount, bean?.limitAmount)
            viewHolder?.setVisible(R.id.tv_useLimit, true)
            viewHolder?.setVisible(R.id.tv_no_repeat, true)
            viewHolder?.setVisible(R.id.tv_take, false)
        }
        // Ready-to-use look: no state image, the use button shown and the red backgrounds.
        if (state == "0") {//代使用状态
            viewHolder?.setVisible(R.id.iv_state, false)
            viewHolder?.setVisible(R.id.tv_usenow, true)
            viewHolder?.setBackgroundRes(R.id.ll_red_money_bg, R.mipmap.red_packet_bg)
            viewHolder?.setTextColor(R.id.tv_useLimit, mContext.resources.getColor(R.color.c333333))
            viewHolder?.setTextColor(R.id.wallet_tv_amount, mContext.resources.getColor(R.color.c333333))
            viewHolder?.setTextColor(R.id.tv_no_repeat, mContext.resources.getColor(R.color.c333333))
            viewHolder?.setBackgroundRes(R.id.tv_take, R.mipmap.red_corner)

        }

        // Greyed look: the state image is shown, the use button is hidden and the grey backgrounds
        // and text are used.
        if (state == "2") {
            viewHolder?.setVisible(R.id.iv_state, true)
            viewHolder?.setVisible(R.id.tv_usenow, false)
            viewHolder?.setBackgroundRes(R.id.ll_red_money_bg, R.mipmap.dis_red_packet_bg)
            viewHolder?.setTextColor(R.id.tv_useLimit, mContext.resources.getColor(R.color.c_999999))
            viewHolder?.setTextColor(R.id.wallet_tv_amount, mContext.resources.getColor(R.color.c_999999))
            viewHolder?.setTextColor(R.id.tv_no_repeat, mContext.resources.getColor(R.color.c_999999))
            viewHolder?.setBackgroundRes(R.id.tv_take, R.drawable.shape_gray21_rectangle)
        }
    }
}
