/*
 * Binds option rows for a selection dialog, highlighting the selected option and reporting text
 * taps through the child-click listener.
 */
package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.SubTitle

class DataDialogAdapter(layoutResId: Int, type_id: String) :
    BaseQuickAdapter<SubTitle, BaseViewHolder>(layoutResId) {

    val typeId = type_id
    override fun convert(helper: BaseViewHolder?, item: SubTitle?) {
        bindSubTitle(helper, item)
    }

    protected fun bindSubTitle(helper: BaseViewHolder?, item: SubTitle?) {
        helper?.setText(R.id.tv_item, item!!.subTitle)
        // Only a selectTag of exactly "1" gets the selected background, app color and visible
        // icon. Anything else, null included, gets the gray style.
        if (item!!.selectTag == "1") {
            helper?.setBackgroundRes(R.id.ll_item, R.drawable.shape_selected_regtangle)
            helper?.setTextColor(R.id.tv_item, mContext.resources.getColor(R.color.app_color))
            helper?.setVisible(R.id.iv_item, true)
        } else {
            helper?.setBackgroundRes(R.id.ll_item, R.drawable.shape_gray_rectangle)
            helper?.setTextColor(R.id.tv_item, mContext.resources.getColor(R.color.c666666))
            helper?.setVisible(R.id.iv_item, false)
        }
        // Taps on the text reach the adapter's child-click listener.
        helper?.addOnClickListener(R.id.tv_item)
    }
}
