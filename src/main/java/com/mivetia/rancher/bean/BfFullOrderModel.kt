/*
 * Groups one order's goods, address, subsidy, counts and money totals, with several totals kept
 * both as a Double and as a String.
 */
package com.mivetia.rancher.bean

import java.util.ArrayList

/**
 * Only address and userLevel are non-null, and the var fields can be reassigned after
 * construction.
 */
data class BfFullOrderModel(
    val orderType : String?,
    var distribution : String?,
    val goods : ArrayList<BfOrderModel>?,
    val address: AddressBean,
    val userLevel: Int,
    var distributionLable: String?,
    val orderTotalMoney: String?,
    val totalCount: Int?,
    val hongbaoCount: Int?,
    val subsidy: OrderSubsidy?,
    var orderAmountTotalStr: String?,
    var orderAmountTotal: Double?,
    var preferentialPriceTotalStr: String?,
    var preferentialPriceTotal: Double?,
    var totalExpressFee: Double?,
    var totalExpressFeeStr: String?
)
