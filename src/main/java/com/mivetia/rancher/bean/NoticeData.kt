package com.mivetia.rancher.bean

import java.io.Serializable

// 公告: 链接和标题
data class NoticeData(
    var link: String?,
    var title: String?
):Serializable
