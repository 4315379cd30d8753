/*
 * Holds the data for one sale order screen: many label strings, each paired with a value string
 * (count, amount, term, month age, health, source area), a nullable list of SaleOrder entries and
 * a non-null list of Property entries.
 */
package com.mivetia.rancher.bean

/**
 * No property has a default, so every one must be passed when constructing. bulls may be null, so
 * callers must null-check it before iterating. Generated equals and hashCode cover all properties,
 * including both lists.
 */
data class SaleOrderBean(
    var bulls: ArrayList<SaleOrder>?,
    var jsTotal: String,
    var jsTips: String,
    var tips: String,
    var jsSum: String,
    var company: String,
    var buttonLabel: String,
    var jsFreace: String,
    var totalLabel: String,
    var titleLable: String,
    var totalNumLabel: String,//总数量
    var totalNumStr: String,
    var totalAmountLabel: String,//总金额
    var totalAmountStr: String,
    var totalAmountTips: String,
    var companyLabel: String,
    var settleLabel: String,
    var freezeAmountLabel: String,//冻结资金
    var investAmountStr: String,//您投资项目总金额
    var interestAmountStr: String,//预期总收益
    var orderNoLabel: String,
    var littleImagePath: String,
    var productLabel: String,
    var titleLabel: String,
    var earNumberLabel: String,//耳标号
    var limitDaysLabel: String,//投资期限
    var limitDayStr: String,
    var limitDays: String,
    var projectDetailAmountLabel: String,//项目投资总金额
    var productNameLabel: String,
    var monthAgeLabel: String,//月龄
    var monthAge: String,
    var healthLabel: String,//健康状态
    var health: String,
    var sourceAreaLabel: String,//牛源地区
    var sourceArea: String,
    var productName: String,
    var orderNo: String,
    var property: ArrayList<Property>
)
