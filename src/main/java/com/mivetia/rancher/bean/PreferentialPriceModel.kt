package com.mivetia.rancher.bean

/**
 * @param preferentialPriceStr 优惠总价字符串
 * @param preferentialPrice 优惠总价
 * @param orderAmountTotal 实际支付
 * @param orderAmountTotalStr 实际支付金额
 */
data class PreferentialPriceModel(
    val preferentialPriceStr: String?,
    val preferentialPrice: Double?,
    val orderAmountTotal: Double?,
    val orderAmountTotalStr: String?,
    val goodsOrderItems: List<GoodsOrderResponseModel>?
)
