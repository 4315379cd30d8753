/*
 * Coupon data with a mutable expand flag for display, plus two helpers that format its minimum
 * amount and validity dates as text.
 */
package com.mivetia.rancher.bean

/**
 * 通用的优惠券模型
 */
data class BfCommonCouponModel(

    /**
     * id
     */
    val id: Int?,

    /**
     * 折扣
     */
    val creditAmount: String?,

    /**
     * 有效期开始时间
     */
    val effectiveStartDate: String?,

    /**
     * 有效期结束时间
     */
    val effectiveEndDate: String?,

    /**
     * 使用满足额
     */
    val meetQuota: String?,

    /**
     * 是否领取
     */
    var receive: Boolean?,

    /**
     * 标题
     */
    val title: String?,

    val usableRangeName: String?, // 可用范围名

    val usableRangeType: String?, // 可用范围类型

    val usingRules: String? // 使用规则
) {

    /**
     * 展开状态
     */
    var isExpand: Boolean = false

    fun getAmountRule():String{
        // With meetQuota "100", this returns "满100可用".
        return "满$meetQuota"+"可用"
    }

    fun getRangeDate(): String{
        // Both dates are inserted as stored, without parsing or reformatting.
        return "$effectiveStartDate 到 $effectiveEndDate 到期"
    }

}
