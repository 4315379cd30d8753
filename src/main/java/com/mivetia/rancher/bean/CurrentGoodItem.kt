package com.mivetia.rancher.bean

/**
 * No field has a default, so each must be given, even as null.
 */
data class CurrentGoodItem(
    val goodsId:Int?,//商品id
    val counts:Int?,//数量
    val couponId:Int?//代金券id
)
