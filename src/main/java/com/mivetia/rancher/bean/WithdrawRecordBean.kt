package com.mivetia.rancher.bean

/**
 * 提现记录; WithdrawRecordAdapter binds it but reads no member yet.
 */
class WithdrawRecordBean
