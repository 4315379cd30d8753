package com.mivetia.rancher.bean

/**
 * Reply of investment/before/submitOrder and experience/before/submitOrder. label holds the
 * captions, the other fields the values; allow and allowSale are "yes"/"no".
 */
data class OrderConfirm(
    var realName: String?,
    var orderType: String?,
    var title: String?,
    var projectPictures: ArrayList<Banners>?,
    var bullsQuantityLabel: String?,
    var bullsQuantityLabel2: String?,
    var bullsQuantityStr: String?,
    var bullsSexLabel: String?,
    var bullsSexStr: String?,
    var bullsEarNumberLabel: String?,
    var bullsEarNumber: Array<String>?,
    var label: LabelObject?,
    var earNumber: String?,
    var sex: Int,
    var sexStr: String?,
    var rateStr: String?,
    var interestAmountStr: String?,
    var limitDays: Int,
    var limitDaysStr: String?,
    var enterpriseName: String?,
    var totalAmount: Double,
    var totalAmountStr: String?,
    var unitPriceStr: String?,
    var manageFeeStr: String?,
    var raiseFeeStr: String?,
    var hongbaoCount: Int,
    var noob: Int?,
    var allow: String?,
    var allowSale: String?,
    var buyAgreeUrl: String?,
    var buyAgreeText: String?,
    var backAgreeUrl: String?,
    var backAgreeText: String?,
    var rightLabel: String?,
    var hongbaoTypeDescription: String?,
    var couponDescription: String?,
    var experienceTips: String?
)
