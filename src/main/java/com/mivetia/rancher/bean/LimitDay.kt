/*
 * A term option whose list item type is always 0, so all options share one view type.
 */
package com.mivetia.rancher.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 期限
 */
data class LimitDay(var daysName:String?, var days:String?): MultiItemEntity {
    override fun getItemType(): Int {
        return 0
    }
}
