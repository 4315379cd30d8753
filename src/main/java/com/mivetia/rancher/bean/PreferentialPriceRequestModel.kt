package com.mivetia.rancher.bean

/**
 * @param appVersion 版本号
 * @param orderAmountTotal 订单总额
 * @param subsidyAmount 优惠总额
 */
data class PreferentialPriceRequestModel(
    val token: String?,
    val appVersion: String?,
    val orderAmountTotal: Double?,
    val subsidyAmount: Double?,
    val goodsOrderItems: List<GoodsOrderRequestModel>?
)
