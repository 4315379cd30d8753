package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.bean.WithdrawRecordBean

/**
 * desc：提现记录
 */

class WithdrawRecordAdapter protected constructor() : BaseQuickAdapter<Any, BaseViewHolder>(0) {
    /**
     * 绑定
     */
    override fun convert(holder: BaseViewHolder?, o: Any?) {
        // Any non-null item that is not a WithdrawRecordBean throws ClassCastException at this
        // cast.
        bindRecord(holder, o as WithdrawRecordBean?)
    }

    /**
     * 绑定
     */
    protected fun bindRecord(holder: BaseViewHolder?, bean: WithdrawRecordBean?) {
    }
}
