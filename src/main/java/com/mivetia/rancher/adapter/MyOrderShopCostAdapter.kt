/*
 * Renders cost lines of an order from a list of KeyValue items, choosing each row's layout by the
 * item's type. Normal and highlight rows share one layout and differ only in key and value colour.
 * The summary row instead shows goodsCount, price and total, which callers must set through the
 * setters before that row is bound. Per-item colours, when non-zero, are applied last and override
 * the type's colours.
 */
package com.mivetia.rancher.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.KeyValue

open class MyOrderShopCostAdapter(data : MutableList<KeyValue>) : BaseMultiItemQuickAdapter<KeyValue, BaseViewHolder>(data) {

    private var goodsCount :String ?= null

    private var price :String ?= null

    private var total :String ?= null

    companion object {
        /**
         * The view type ids must differ from one another, since each selects its own layout below.
         */
        private var TYPE_NORMAL = 1 //注意ViewType类型不能重复

        private var TYPE_HIGHLIGHT = 2

        private var TYPE_SUMMARY = 3

        private var TYPE_FOOTER = 4

        /**
         * These getters let callers give KeyValue items type ids that match the layouts registered
         * in init.
         */
        fun getTypeNormal(): Int = TYPE_NORMAL

        fun getTypeHighlight(): Int = TYPE_HIGHLIGHT

        fun getTypeSummary(): Int = TYPE_SUMMARY

    }

    init {
        addItemType(TYPE_HIGHLIGHT, R.layout.item_shop_info0_layout)
        addItemType(TYPE_SUMMARY, R.layout.item_shop_info2_layout)
        addItemType(TYPE_NORMAL, R.layout.item_shop_info0_layout)
    }

    fun setItemCount(data: String) {
        goodsCount = data
    }

    fun setTotal(data: String) {
        total = data
    }

    fun setPrice(data: String) {
        price = data
    }

    override fun convert(helper: BaseViewHolder, item: KeyValue){
        if(TYPE_NORMAL == helper.itemViewType){
            helper.setTextColor(R.id.tv_key, Color.parseColor("#999999"))
            helper.setTextColor(R.id.tv_value, Color.parseColor("#999999"))
            helper.setText(R.id.tv_key, item.key)
            helper.setText(R.id.tv_value, item.value)
        }
        if(TYPE_HIGHLIGHT == helper.itemViewType){
            helper.setTextColor(R.id.tv_key, Color.parseColor("#FF373C"))
            helper.setTextColor(R.id.tv_value, Color.parseColor("#FF373C"))
            helper.setText(R.id.tv_key, item.key)
            helper.setText(R.id.tv_value, item.value)
        }
        if(TYPE_SUMMARY == helper.itemViewType) {
            // An unset goodsCount renders as the text null in this template; setItemCount("3")
            // gives 共3件商品.
            helper.setText(R.id.tv_my_order_count, "共${goodsCount}件商品")
            helper.setText(R.id.tv_price_label, price)
            // Throws if setTotal was never called before the summary row binds.
            helper.setText(R.id.tv_my_order_total, total!!)
            helper.setGone(R.id.tv_my_order_dis_p, false)
        }

        // A colour of 0 means keep the type's colour; any other value replaces it, whatever the
        // row type.
        if (item.valueColor != 0) {
            helper.setTextColor(R.id.tv_value, item.valueColor)
        }
        if (item.keyColor != 0) {
            helper.setTextColor(R.id.tv_key, item.keyColor)
        }

    }
}
