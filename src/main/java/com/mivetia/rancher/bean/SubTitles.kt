/*
 * Groups SubTitle options under a title; as a MultiItemEntity, every instance reports item type 0.
 */
package com.mivetia.rancher.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SubTitles(
    var subTitles:ArrayList<SubTitle>?,
    var parameter:String?,
    var title:String?

):MultiItemEntity{
    override fun getItemType(): Int {
        return 0
    }
}
