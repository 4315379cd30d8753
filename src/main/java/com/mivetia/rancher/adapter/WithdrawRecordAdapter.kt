/*
 * Binds withdrawal records to list rows, showing the amount, time and status of each
 * WithdrawRecordBean in three text views.
 */
package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.WithdrawRecordBean

/**
 * desc：提现记录
 */

class WithdrawRecordAdapter(layoutResId: Int) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId) {
    /**
     * 绑定
     */
    override fun convert(holder: BaseViewHolder?, item: Any?) {
        bindRecord(holder, item as WithdrawRecordBean?)
    }

    /**
     * 绑定
     */
    protected fun bindRecord(holder: BaseViewHolder?, bean: WithdrawRecordBean?) {
        // setText returns the holder, so the calls chain; a null bean passes null text to all
        // three views.
        holder?.setText(R.id.tv_record_amount, bean?.amount)
            ?.setText(R.id.tv_record_time, bean?.time)
            ?.setText(R.id.tv_record_status, bean?.status)
    }
}
