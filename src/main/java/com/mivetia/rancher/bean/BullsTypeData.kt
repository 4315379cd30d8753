/*
 * Holds one tab's title, its empty-state text and image, and a nullable list of feed items.
 */
package com.mivetia.rancher.bean

data class BullsTypeData(
    var bullsType:Int?,
    var defaultShowCount:String?,
    var tabTitle:String?,
    var newUserProjectImagePath:String,
    var noDataDescription:String?,
    var noDataImageUrl:String?,
    var data:ArrayList<FeedTypeData>?
)
