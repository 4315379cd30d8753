/*
 * Binds each ShareEntity into a grid cell created with layout id 0, labelling its type text with
 * the titles entry at the holder's position rather than with any field of the entity.
 */
package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.ShareEntity

class ShareGridAdapter protected constructor() : BaseQuickAdapter<ShareEntity, BaseViewHolder>(0) {
    private var titles: Array<String>? = null


    override fun convert(helper: BaseViewHolder?, item: ShareEntity?) {
        bindShareItem(helper, item)
    }

    protected fun bindShareItem(holder: BaseViewHolder?, entity: ShareEntity?) {
        val position = holder?.position
        holder?.setText(R.id.type, titles!![position!!])
    }
}
