/*
 * Subsidy option holding id, discount, quota to meet, and credit amounts.
 */
package com.mivetia.rancher.bean

data class OrderSubsidy(
    val creditAmountStr:String?,
    val subsidyId:Int?,
    val discount:String?,
    val meetQuota:String?,
    val creditAmount:Double?) {
}
