package com.mivetia.rancher.bean

/**
 * One order of investment/getOrderList (MyCowList.list). lockTime is the remaining pay time in
 * seconds.
 */
data class MyCowBean(
    var id: Int?,
    var orderNo: String?,
    var orderNoLable: String?,
    var orderType: String?,
    var orderStatus: Int,
    var orderStatusStr: String?,
    var projectId: Int?,
    var projectType: Int?,
    var lockTime: Int?,
    var remainPayTimeLable: String?,
    var path: String?,
    var sex: Int?,
    var sexLable: String?,
    var sexStr: String?,
    var earNumber: String?,
    var earNumberLable: String?,
    var termLabel: String?,
    var termStr: String?,
    var amountLable: String?,
    var amountStr: String?,
    var totalAmountLabel: String?,
    var interestAmountLabel: String?,
    var interestAmountStr: String?,
    var totalCountLabel: String?,
    var totalCountStr: String?,
    var orderTimeLable: String?,
    var createDateStr: String?,
    var sellDateLable: String?,
    var updateDateStr: String?,
    var pinRateLable: String?,
    var pinRateStr: String?,
    var pinBuyedAmountLable: String?,
    var pinBuyedAmount: String?,
    var pinInterestAmountLable: String?,
    var pinInterestAmount: String?,
    var pinResiduePointLable: String?,
    var pinResiduePoint: String?
)
