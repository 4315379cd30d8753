package com.mivetia.rancher.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.KeyValue

/**
 * The cost rows of the bulls and pin detail screens: MyOrderShopCostAdapter under the name those
 * screens use. Their red-packet row takes the highlight type, and every row's value reports taps
 * to the child-click listener (the agreement row opens its page from there).
 */
class MyOrderShopCostAdapter1(context: Context, data: MutableList<KeyValue>) : MyOrderShopCostAdapter(data) {

    companion object {
        val REDBAG_TYPE = getTypeHighlight()
    }

    override fun convert(helper: BaseViewHolder, item: KeyValue) {
        super.convert(helper, item)
        helper.addOnClickListener(R.id.tv_value)
    }
}
