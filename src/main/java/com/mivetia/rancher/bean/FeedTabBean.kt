package com.mivetia.rancher.bean

/**
 * One tab of the feed page, built from a BullsTypeData; select marks the chosen tab.
 */
data class FeedTabBean(
    var title: String,
    var bullsType: String?,
    var select: Boolean?,
    var newUserProjectImagePath: String?
)
