/*
 * One page of goods items, with a next-page flag and a coupon name.
 */
package com.mivetia.rancher.bean

data class ImmediateUseGoodsList(
    // 是否有下一页
    val hasNextPage: Boolean?,
    // 列表
    val list: List<ImmediateUseGoodModel>?,
    val goodsCouponName: String?,
)
