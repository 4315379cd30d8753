/*
 * Binds one payment option row: its name, its icon, a selection mark and an optional description.
 * Which of these show depends on the item's code and, for ordinary codes, on its allow field.
 */
package com.mivetia.rancher.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.PayWay
import com.mivetia.rancher.utils.ImageLoader

class PayWayadapter(layoutResId: Int) : BaseQuickAdapter<PayWay, BaseViewHolder>(layoutResId) {


    override fun convert(helper: BaseViewHolder, item: PayWay) {
        bindPayWay(helper, item)
    }

    protected fun bindPayWay(helper: BaseViewHolder, item: PayWay) {
        helper.setText(R.id.tv_name, item.name)
        // Rows with code "key" get no selection background; their mark is hidden further down.
        if ("key" != item.code) {
            helper.setBackgroundRes(R.id.img_select, if ("1" == item.choose) R.mipmap.choose_pay else R.mipmap.unchoose_pay)
        }
        // tv_notice is visible only for the one option name compared here.
        helper.setGone(R.id.tv_notice, item.name == "云闪付")
        val ivPayIcon = helper.getView<ImageView>(R.id.iv_pay_icon)
        ImageLoader.loadImage(mContext, ivPayIcon, item.url!!)
        when {
            "key" == item.code -> {
                helper.setGone(R.id.img_select, false)
                helper.setGone(R.id.tv_bank_desc, false)
                helper.setTextColor(R.id.tv_name, mContext.resources.getColor(R.color.c576B95))
            }
            "yeepay" == item.code -> {
                helper.setGone(R.id.img_select, true)
                helper.setGone(R.id.tv_bank_desc, false)
            }
            else -> {
                // allow 0 hides the mark and shows jumpText. allow 1 shows the mark and hides the
                // text. A null or other value changes neither view, so a recycled holder keeps
                // what it showed before.
                if (item.allow != null && 0 == item.allow) {
                    helper.setGone(R.id.img_select, false)
                    helper.setGone(R.id.tv_bank_desc, true)
                    helper.setText(R.id.tv_bank_desc, item.jumpText)
                }
                if (item.allow != null && 1 == item.allow) {
                    helper.setGone(R.id.img_select, true)
                    helper.setGone(R.id.tv_bank_desc, false)
                }
            }
        }
        // With a single option the divider is hidden. With more options this bind leaves its
        // visibility unchanged.
        if (data.size == 1) {
            helper.setGone(R.id.line, false)
        }
    }

}
