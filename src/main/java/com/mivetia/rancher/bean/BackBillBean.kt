/*
 * Holds one bill record as a data class, whose equals, hashCode, copy and toString use every
 * constructor property, each of them nullable and mutable.
 */
package com.mivetia.rancher.bean

/**
 * Pairs such as limit_days and limitDays or interest_amount and interestAmount are separate
 * properties that nothing here links, so each is set on its own.
 */
data class BackBillBean(
    var date: String?,
    var orderNo: String?,
    var capital_amount: String?,
    var investment_id: Int?,
    var type: Int?,
    var title: String?,
    var interestStr: String?,
    var interestAmount: String?,
    var interestAmountStr: String?,
    var status: String?,
    var limit_days: Int?,
    var limitDays: Int?,
    var interest_amount: String?,
    var annualized: String?,
    var add_interest: String?,
    var stage: String?,
    var total_amount: String?,
    var id: String?,
    var has_dividended: Int?,
    var create_date: String?,
    var amountStr: String?,
    var labelObject: BackBillLabel?
)
