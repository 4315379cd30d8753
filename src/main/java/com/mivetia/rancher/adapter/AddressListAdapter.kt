/*
 * Binds user addresses for picking one, marks the row whose id equals selectedId with the chosen
 * icon and shows a default label on reserved addresses.
 */
package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.UserAddress

/**
 * @ClassName: AddressListAdapter
 */
class AddressListAdapter(layoutResId: Int) : BaseQuickAdapter<UserAddress, BaseViewHolder>(layoutResId) {
    /**
     * Id of the address to mark; set it before the list binds, since convert compares each row
     * against it.
     */
    var selectedId = 0
        get() = field

    /**
     * Updated only when the matching row is bound, so it stays 0 until that row has been drawn.
     */
    var selectedPosition = 0
        get() = field
        private set

    override fun convert(holder: BaseViewHolder?, address: UserAddress?) {
        holder?.setText(R.id.tv_name, address?.name)
        holder?.setText(R.id.tv_tel, address?.phone)
        holder?.setText(R.id.tv_address, "" + address?.provinceName + address?.cityName + address?.areaName + address?.detail)
        holder?.addOnClickListener(R.id.iv_update_addre)
        holder?.addOnClickListener(R.id.iv_delete_addre)
        holder?.addOnClickListener(R.id.ll_update_default_addre)
        if (address?.reserve == 1) {
            holder?.setVisible(R.id.tv_default, true)
        } else {
            holder?.setVisible(R.id.tv_default, false)
        }
        // The address must be non-null here because of the !! on its id.
        if (selectedId == address?.id!!) {
            selectedPosition = holder!!.position
            holder.setBackgroundRes(R.id.iv_select, R.mipmap.choose_pay)
        } else {
            holder?.setBackgroundRes(R.id.iv_select, R.mipmap.unchoose_pay)
        }
    }
}
