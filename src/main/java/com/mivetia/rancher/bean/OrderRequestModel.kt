/*
 * Immutable order-placement request holding token, client info, payment amounts, discount ids,
 * auto-use flags and goods items, each nullable.
 */
package com.mivetia.rancher.bean

data class OrderRequestModel (
    val token:String?,
    val appVersion:String?,
    val balanceAmount:String?,
    val creditAmount:String?,//积分
    val client:String?,
    val addressId:String?,//地址id
    val goodsSubsidyId:Int?,//满减补贴id
    val activityId:Int?,//活动id

    val isAutoUseCredit:Boolean?,//积分是否全用
    val isAutoUseBalance:Boolean?,//余额是否全用

    val goodsOrderItem:List<GoodsOrderItem>?
)
