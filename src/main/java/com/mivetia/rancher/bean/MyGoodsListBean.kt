/*
 * Bundles paging counters, totals, a selected count and the goods list into one data class.
 */
package com.mivetia.rancher.bean

import java.util.ArrayList

/**
 * The list is a java.util.ArrayList, so callers can add or remove entries in place.
 */
data class MyGoodsListBean(
    var limitStart: Int,
    var pages: Int,
    var count: Int,
    var totalAmout: Double,
    var totalAmoutStr: String,
    var selectedGoodsCount: Int,
    var limitEnd: Int,
    var page: Int,
    var list: ArrayList<MyGoodsBean>,
    val subsidy : Subsidy?,
    val showSubsidy : Boolean?   //true:显示补贴标签    false:不显示
)
