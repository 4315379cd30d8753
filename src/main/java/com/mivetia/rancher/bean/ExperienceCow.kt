package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * Equality compares tagImagePaths by array reference, so copies with identical contents are
 * unequal.
 */
data class ExperienceCow (
    var title: String?,//体验牛标题
    var topPicture: String?, //体验牛图片   图片地址
    var tagImagePaths: Array<String>?, //标签图
    var bulls_type: Int ,  //类型
    var sort: Int?, //体验牛排序
    var project: FeedDatas?
) : Serializable
