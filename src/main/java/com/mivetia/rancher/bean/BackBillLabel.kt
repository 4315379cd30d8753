package com.mivetia.rancher.bean

/**
 * Captions and tips text of the back bill page (BackBillBean.labelObject).
 * Unlike LabelObject, every field here is a non-null String.
 */
data class BackBillLabel(var annualized:String, var amount:String, var orderNo:String, var limitDays:String, var interestStr:String, var tips:String, var status:String)
