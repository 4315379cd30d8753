/*
 * Binds user addresses for management, forwards edit, delete and set-default clicks to the
 * adapter, and draws the default address with the chosen frame.
 */
package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.UserAddress

class AddressManageAdapter(layoutResId: Int) : BaseQuickAdapter<UserAddress, BaseViewHolder>(layoutResId) {
    var selectedPosition = 0

    override fun convert(holder: BaseViewHolder?, address: UserAddress?) {
        holder?.setText(R.id.tv_name, address?.name)
        holder?.setText(R.id.tv_tel, address?.phone)
        // Null parts become the text "null" when concatenated, and replace removes them; for
        // example, "A" + null + "B" gives "AnullB", which becomes "AB".
        val addressText = ("" + address?.provinceName + address?.cityName + address?.areaName + address?.detail).replace("null", "")
        holder?.setText(R.id.tv_address, addressText)
        holder?.addOnClickListener(R.id.iv_update_addre)
        holder?.addOnClickListener(R.id.iv_delete_addre)
        holder?.addOnClickListener(R.id.ll_update_default_addre)
        if (address?.reserve == 1) {
            // Records where the default address sits; if several rows are reserved, the last one
            // bound wins.
            selectedPosition = holder?.position!!
            holder?.setBackgroundRes(R.id.rl_goods, R.mipmap.choose_regtangle)
        } else {
            holder?.setBackgroundRes(R.id.rl_goods, R.mipmap.unchoose_regtangle)
        }
    }

}
