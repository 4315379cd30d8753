/*
 * Icon entry with link, path and pathGray strings, title, subtitle and headerTitle texts, a key,
 * an id and an isForceLogin flag, all nullable.
 */
package com.mivetia.rancher.bean

data class CouponCenterIconModel(
    val headerTitle: String?,
    val id: Int?,
    val isForceLogin: Boolean?,
    val key: String?,
    val link: String?,
    val path: String?,
    val pathGray: String?,
    val subtitle: String?,
    val title: String?
)
