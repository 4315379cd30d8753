package com.mivetia.rancher.bean

/**
 * Every field is a nullable String, including seq and version.
 */
data class Icons1(
    var key: String?,
    var id: String?,
    var link: String?,
    var path: String?,
    var seq: String?,
    var subtitle: String?,
    var title: String?,
    var version: String?
)
