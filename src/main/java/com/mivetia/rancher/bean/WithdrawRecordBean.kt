package com.mivetia.rancher.bean

/**
 * 提现记录: one withdrawal, as WithdrawRecordAdapter shows it (amount, time, status text).
 */
data class WithdrawRecordBean(
    var amount: String?,
    var time: String?,
    var status: String?
)
