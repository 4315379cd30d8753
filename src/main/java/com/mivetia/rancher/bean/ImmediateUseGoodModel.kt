/*
 * Holds one goods item's name, prices, stock and coupon labels, with null-safe accessors for the
 * labels.
 */
package com.mivetia.rancher.bean

data class ImmediateUseGoodModel(
    //优惠券标签
    val couponLabel: List<String>?,
    // 商品名称
    val goodsName: String?,
    // 商品id
    val id: Int?,
    // 会员售价
    val memberSalingPrice: String?,
    // 商品图片
    val path: String?,
    // 原价
    val salingPrice: String?,
    // 售卖库存
    val sellStock: Int?,
) {

    val firstCouponLabel: String?
        get() = if (couponLabel.isNullOrEmpty()) null else couponLabel[0]

    /**
     * With a single label such as listOf("A"), the size<2 check gives null instead of an index
     * error.
     */
    val secondCouponLabel: String?
        get() = if (couponLabel.isNullOrEmpty() || couponLabel.size<2) null else couponLabel[1]


    /**
     * True for both a null and an empty label list.
     */
    val isCouponLabelEmpty: Boolean
        get() {
            return couponLabel.isNullOrEmpty()
        }
}
