package com.mivetia.rancher.bean

/**
 * One group of the feed list (project/list): a title shown as the sticky header, the key a jump
 * can scroll to, and the projects of the group.
 */
data class FeedTypeData(
    var title: String?,
    var key: String?,
    var data: ArrayList<FeedDatas>?
)
