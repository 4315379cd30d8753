/*
 * Binds PageData.Bean rows as read-only name/value pairs with an enter arrow, and forwards clicks
 * on the agreement icon to the adapter's child-click listener.
 */
package com.mivetia.rancher.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.PageData.Bean

class Adapter : BaseQuickAdapter<Bean, BaseViewHolder> {

    constructor(layoutResId: Int) : super(layoutResId) {
    }

    override fun convert(helper: BaseViewHolder, item: Bean) {
        helper.setText(R.id.tv_name, item.title)
                .setText(R.id.tv_value, item.subtitle)
                .setText(R.id.et_value, item.subtitle)
                .setVisible(R.id.iv_enter, item.path!!.length > 0)

        // canEnter overrides the path-based arrow visibility set just above, yet path must still
        // be non-null because of the !! there.
        if (item.canEnter) {
            helper.setVisible(R.id.iv_enter, true)
        } else {
            helper.setVisible(R.id.iv_enter, false)
        }

        // The editable field is hidden and both fields are disabled, so every row displays the
        // subtitle as fixed text in c333333.
        helper.setVisible(R.id.et_value, false).setVisible(R.id.tv_value, true)
        helper.getView<TextView>(R.id.tv_value).isEnabled = false
        helper.getView<TextView>(R.id.et_value).isEnabled = false
        helper.setTextColor(R.id.tv_value, mContext.resources.getColor(R.color.c333333))
        helper.addOnClickListener(R.id.iv_agreement)
    }

}
