/*
 * Mutable data holder where all fields are nullable, so callers must handle missing values; amount
 * fields are kept as strings rather than numbers.
 */
package com.mivetia.rancher.bean

data class PayWay(
        var code: String?,
        var name: String?,
        var url: String?,
        var choose: String?,
        var allow: Int?,
        var daily_max_amount: String?,
        var single_max_amount: String?,
        var today_use_amount: String?,
        var min_amount: String?,
        var month_max_amount: String?,
        var jumpUrl: String?,
        var left_amount: String?,
        var jumpText: String?,
        var jumpKey: String?
)
