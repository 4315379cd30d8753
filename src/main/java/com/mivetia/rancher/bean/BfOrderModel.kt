/*
 * Describes one ordered goods item; every field is nullable, and the coupon, preferential price
 * and total are var, so they can be reassigned after construction.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class BfOrderModel(
    val priceStrValue: String?,
    val goodsCount: Int?,
    var goodsPreferentialPriceStrValue: String?,
    val price: Double?,
    val smallPic: String?,
    val id: Int?,
    val goodsName: String?,
    var goodsCoupon: BfGoodsCoupon?,
    val stockUnit: String?,
    var goodsAmountTotal: Double?,
    var goodsPreferentialPrice: Double?,
    val isSubsidies: Boolean?
):Serializable
