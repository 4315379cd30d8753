/*
 * Pairs a nullable key with a nullable list of Style entries.
 */
package com.mivetia.rancher.bean

data class UseCoupouStrVo(
    var style: ArrayList<Style>?,
    var key: String?
)
