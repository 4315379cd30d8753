package com.mivetia.rancher.bean

/**
 * 商品订单
 */
data class GoodsOrderResponseModel(
    val goodsId: Int?,//商品id
    val goodsTotalAmountStr: String?,//商品总金额(元)
    val goodsTotalAmount: Double?,//商品总金额(元)
    val goodsPreferentialPriceStr: String?,//商品优惠价格(元)
    val goodsPreferentialPrice: Double?,//商品优惠价格(元)
)
