package com.mivetia.rancher.bean

/**
 * Unlike LabelObject, every field here is a non-null String.
 */
data class LabelObject1(var annualized:String, var amount:String, var orderNo:String, var limitDays:String, var interestStr:String, var tips:String, var status:String)
