/*
 * Binds each KeyValue to two text views, putting key in tv_key and value in tv_value. A null item
 * passes null to both, and TextView shows that as empty text.
 */
package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.KeyValue

class KeyValueAdapter(layoutResId: Int): BaseQuickAdapter<KeyValue, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: KeyValue?) {
        bindKeyValue(helper, item)
    }

    protected fun bindKeyValue(holder: BaseViewHolder?, keyValue: KeyValue?) {
        holder?.setText(R.id.tv_key, keyValue?.key)
        holder?.setText(R.id.tv_value, keyValue?.value)
    }
}
