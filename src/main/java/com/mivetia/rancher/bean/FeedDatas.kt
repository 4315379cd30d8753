/*
 * Holds one record of text labels, image paths, counts and identifiers as a mutable, serializable
 * data class with no behaviour of its own.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * Every property is a var, so holders can change a record in place; only littleImagePath has a
 * default (null), so every other argument, even a nullable one, must be passed to the constructor.
 * Serializable holds because each property is a String, Int or String array.
 */
data class FeedDatas(
        var nhsy: String,
        var buttonLabel: String,
        var bullsCountStr: String,
        var annualized: String,
        var annualizedStr: String?,
        var investedPointLabel: String?,
        var annualizedLabel: String,
        var moreLabel: String?,
        var moreKey: String,
        var ear_number: String,
        var total_amount: Int,
        var sex: Int,
        var sexImagePath: String?,
        var projectType: Int?,
        var safe_number: String,
        var littleImagePath: String? = null,
        var enabelBuyPointStr: String?,
        var nhxx: String,
        var id: Int?,
        var title: String,
        var productTypeStr: String,
        var topTip: String?,
        var bottomTip: String?,
        var noob: Int?,
        var noobImagePath: String,
        var limit_days: String,
        var limitDay: Int,
        var limitDayStr: String,
        var limitDayLabel: String,
        var insuranceImagePath: String,
        var tagImagePath: String?,
        var enterprise_name: String,
        var tagImagePaths: Array<String>?,
        var bulls_type: String
) : Serializable
