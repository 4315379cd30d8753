/*
 * Holds one bank's record as a mutable data class whose fields are all non-null.
 */
package com.mivetia.rancher.bean

/**
 * Amount limits are strings, so they need parsing before any numeric comparison.
 */
data class Bank(
    var id: Int,
    var name: String,
    var announcement: String,
    var bindDailyMaxAmount: String,
    var bindSingleMaxAmount: String,
    var bindSingleMinAmount: String,
    var code: String,
    var firstBindMaxAmount: String,
    var fuiouCode: String,
    var fuiouWithdrawCode: String,
    var monthMaxAmount: String,
    var payChannel: String,
    var protoColNo: String,
    var note: String
)
