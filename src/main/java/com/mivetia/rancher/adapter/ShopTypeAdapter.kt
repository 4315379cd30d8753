/*
 * Binds category names into a side list whose styling follows each item's select flag. A selected
 * row gets a white background, a visible marker and 16sp bold text. Any other row gets a grey
 * background, a hidden marker and 14sp regular text.
 */
package com.mivetia.rancher.adapter

import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.ListCategory

class ShopTypeAdapter(layoutId: Int) :
    BaseQuickAdapter<ListCategory, BaseViewHolder>(layoutId) {
    private var selectedIndex: Int = 0

    override fun convert(helper: BaseViewHolder, item: ListCategory) {
        bindCategory(helper, item)
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    protected fun bindCategory(helper: BaseViewHolder, item: ListCategory) {
        helper.setText(R.id.tv_shop_type, item.categoryName)
        // Rows report taps through the adapter's child-click listener for ll_shop_bg; a new
        // selection shows only once the item's select flag changes and the row is bound again.
        helper.addOnClickListener(R.id.ll_shop_bg)

        if (item.select) {
            helper.setBackgroundColor(R.id.ll_shop_bg, ContextCompat.getColor(mContext, R.color.color_fff))
            helper.setGone(R.id.tv_shop_tag, true)
            helper.getView<TextView>(R.id.tv_shop_type).textSize = 16f
            helper.getView<TextView>(R.id.tv_shop_type).typeface = Typeface.DEFAULT_BOLD
        } else {
            helper.setBackgroundColor(R.id.ll_shop_bg, ContextCompat.getColor(mContext, R.color.cfff7f7f7))
            helper.setGone(R.id.tv_shop_tag, false)
            helper.getView<TextView>(R.id.tv_shop_type).textSize = 14f
            helper.getView<TextView>(R.id.tv_shop_type).typeface = Typeface.DEFAULT
        }
    }

}
