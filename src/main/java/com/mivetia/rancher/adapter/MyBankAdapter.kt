/*
 * Binds BankBean cards: the first row gets the red_bg background and later rows get blue, followed
 * by the bank name when bank is set, the cardType given to the constructor, cardNumber, and
 * bankIcon loaded by Glide.
 */
package com.mivetia.rancher.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.BankBean

class MyBankAdapter(layout: Int, private val cardType: String) : BaseQuickAdapter<BankBean, BaseViewHolder>(layout) {

    override fun convert(helper: BaseViewHolder?, item: BankBean?) {
        bindBank(helper, item)
    }

    protected fun bindBank(helper: BaseViewHolder?, item: BankBean?) {
        if (helper != null) {
            // Checked on every bind, so a recycled holder moving into or out of position 0 swaps
            // its background.
            if (helper.position == 0)
                helper.setBackgroundRes(R.id.ll_bg, R.mipmap.red_bg)
            else
                helper.setBackgroundRes(R.id.ll_bg, R.mipmap.blue)
        }
        val bankInfo = item!!.bank
        if (bankInfo != null && helper != null) {
            helper.setText(R.id.tv_bank_name, bankInfo.name)
        }
        helper?.setText(R.id.tv_cardType, cardType)
        helper?.setText(R.id.tv_last_card, item.cardNumber)
        Glide.with(mContext).load(item.bankIcon).into(
            helper!!.getView<ImageView>(R.id.iv_bank_icon)
        )
    }
}
