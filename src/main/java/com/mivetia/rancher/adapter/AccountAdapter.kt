/*
 * Binds a title, subtitle and enter arrow for each PageData.Bean row, showing the arrow only when
 * the row's path is non-empty.
 */
package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.PageData.Bean

/**
 * @ClassName: AccountAdapter
 */
class AccountAdapter(layoutResId: Int) : BaseQuickAdapter<Bean, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Bean) {
        helper.setText(R.id.tv_name, item.title)
                .setText(R.id.tv_value, item.subtitle)
                .setVisible(R.id.iv_enter, item.path!!.length > 0)

        // Position is one-based. The divider shows on row 1 and on even rows, so rows 1, 2 and 4
        // show it and rows 3 and 5 hide it.
        val position = helper.position + 1
        if (position == 1 || position % 2 == 0) {
            helper.setGone(R.id.divider, false)
        } else helper.setGone(R.id.divider, true)
    }

}
