/*
 * Extends the shop order cost rows so that each row's value view also reports taps.
 */
package com.mivetia.rancher.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.KeyValue

/**
 * The cost rows of the bulls and pin detail screens: MyOrderShopCostAdapter, with REDBAG_TYPE (the
 * highlight type) for their red-packet row, and every row's value reporting taps to the
 * child-click listener (the agreement row opens its page from there).
 */
class CattleOrderCostAdapter(context: Context, data: MutableList<KeyValue>) : MyOrderShopCostAdapter(data) {

    companion object {
        val REDBAG_TYPE = getTypeHighlight()
    }

    override fun convert(helper: BaseViewHolder, item: KeyValue) {
        super.convert(helper, item)
        // Registered after the parent binds the row, on every row, so the listener decides per row
        // what a tap means.
        helper.addOnClickListener(R.id.tv_value)
    }
}
