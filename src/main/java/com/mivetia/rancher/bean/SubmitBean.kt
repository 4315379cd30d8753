/*
 * Immutable holder of order id, number, type, amount due and payment result.
 */
package com.mivetia.rancher.bean

data class SubmitBean(
    val orderType: String,
    val needPayMoney: String,
    val id: Int,
    val orderNo: String,
    val payResult: String
)
