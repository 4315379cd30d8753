package com.mivetia.rancher.bean

/**
 * One icon of the rancher page's grid (RancherBean.icons, shown by RancherAdapter).
 * Every field is a nullable String, including seq and version.
 */
data class RancherIcon(
    var key: String?,
    var id: String?,
    var link: String?,
    var path: String?,
    var seq: String?,
    var subtitle: String?,
    var title: String?,
    var version: String?
)
