package com.mivetia.rancher.bean

/**
 * Custom payload of a push message: key opens a native page, url a web page.
 */
data class YmBean(
    var key: String?,
    var url: String?
)
