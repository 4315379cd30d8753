package com.mivetia.rancher.bean

/**
 * Request for one goods order; it has no purchase count, unlike GoodsOrderItem.
 */
data class GoodsOrderRequestModel(
    val goodsId: Int?,//商品id
    val couponId: Int?,//卡券ID
    val totalAmount: Double?,//总金额
)
