/*
 * Order amount, preferential price and express fee each come twice, once as a nullable Double and
 * once as a nullable String whose name ends in Str; distribution and distributionLable are plain
 * nullable Strings.
 */
package com.mivetia.rancher.bean

data class ChangeAddressResponseModel(
    val expressFeeStr: String?,
    val distributionLable: String?,
    val orderAmountTotal: Double?,
    val distribution: String?,
    val preferentialPriceTotal: Double?,  // 优惠价
    val expressFee: Double?,    // 运费
    val preferentialPriceTotalStr: String?,
    val orderAmountTotalStr: String?
)
