/*
 * Pairs the available money with the amount still to pay for one order.
 */
package com.mivetia.rancher.bean

data class CalNeedMoneyBean(
        var availableMoney:Double,
        var needPayMoney:Double,
        var orderNo:String?,
        var id:Int,
        var isNew:Boolean,
        var orderType:String
)
