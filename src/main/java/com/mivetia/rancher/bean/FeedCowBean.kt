/*
 * Mutable holder bundling nullable lists with non-null paging numbers and a horse image path.
 */
package com.mivetia.rancher.bean

import java.util.ArrayList

/**
 * Generated equality compares each ArrayList element by element.
 */
data class FeedCowBean(
    var projectDetailInfo: ArrayList<FeedTypeData>?, //牛列表
    var limitDays: ArrayList<LimitDay>?, //时长列表
    var filter: ArrayList<SubTitles>?, //顶部子标题列表
    var horseList: ArrayList<HorseString>?,
    var pages: Int,
    var count: Int,
    var horseImage: String, // 文件地址
    var bulls: ArrayList<BullsTypeData>?,  //牛列表
    var page: Int
)
