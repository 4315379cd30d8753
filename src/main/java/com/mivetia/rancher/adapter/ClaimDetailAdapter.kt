/*
 * Shows one string per row with alternating text colours.
 */
package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R

/**
 * @ClassName: ClaimDetailAdapter
 */
class ClaimDetailAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.tv_name, item)
        val position = helper?.position!!
        // Position is zero-based here, so the first row (0) uses c999999, the second uses c444444,
        // and so on alternately.
        if (position % 2 == 0) {
            helper?.setTextColor(R.id.tv_name, mContext.resources.getColor(R.color.c999999))
        } else
            helper?.setTextColor(R.id.tv_name, mContext.resources.getColor(R.color.c444444))
    }
}
