package com.mivetia.rancher.bean

/**
 * 标签数据
 */
data class LabelObject(var safeNumber:String?, var rateStr:String?, var annualized:String?, var unitPrice:String?, var totalAmount:String?, var manageFee:String?, var sumAmount:String?, var limitDays:String?
    , var sex:String?, var entrustDate:String?, var raiseFee:String?, var entrustPasture:String?, var interestAmount:String?)
