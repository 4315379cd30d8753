/*
 * Holds one red packet record as a data class, with most amounts, dates and limits kept as strings
 * and only limitDays and redirectKey allowed to be null.
 */
package com.mivetia.rancher.bean

/**
 * Since id, select and no_user are var, changing them alters equals and hashCode, so an instance
 * should not be changed while it sits in a hash-based set or map.
 */
data class MyRedPacketBean(val amount: String,
                           val limitDays: Int?,
                           val amountStr: String,
                           val redirectKey: String?,
                           val useAmountStr: String,
                           val unit: String,
                           val useLimit: String
    , val minInvestDay: String,
                           val expireTime: String,
                           val investmentType: Int,
                           val expireTimeFront: String,
                           val limitAmount: String,
                           val useTime: String,
                           val residual: String,
                           var id: Int,
                           val type: Int,
                           val descript: String,
                           val ban: String,
                           val userId: String,
                           val sendTime: String,
                           val canFetchDesc: String,
                           var select: Boolean,
                           var no_user: Boolean)
