/*
 * Holds one coupon's amounts, validity dates and flags, and formats its description.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * Serializable, as BfOrderModel, which holds one, is.
 */
data class BfGoodsCoupon(
    val creditAmount: Double?,
    val creditAmountStr: String?,
    val customFieldName: String?,
    val effectiveStartDate: String?,
    val effectiveEndDate: String?,
    val id: Int?,
    val isSelected: Boolean?,
    val meetQuota: Double?,
    val title: String?,
    val usableRangeType: Int?
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var isChosen:Boolean?=null

    //满X减Y的 订单优惠券
    fun getFullCouponDesc(): String {
        // A null id falls back to the title, or "-" when the title is null; otherwise meetQuota
        // 100.0 and creditAmount 10.0 yield 满100.0减10.0.
        return if (id == null) {
            title ?: "-"
        } else {
            "订单满减券 满${meetQuota}减${creditAmount}"
        }
    }

}
