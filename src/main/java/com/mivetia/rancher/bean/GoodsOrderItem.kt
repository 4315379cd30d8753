package com.mivetia.rancher.bean

/**
 * 商品信息
 */
data class GoodsOrderItem(
    val goodsId: Int?,//商品id
    val counts: Int?,//购买数量
    val couponId: Int?//卡券ID
)
