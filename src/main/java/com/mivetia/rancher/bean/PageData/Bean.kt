/*
 * A mutable record for one entry, in which subtitle and path may be null and every other field may
 * not.
 */
package com.mivetia.rancher.bean.PageData

data class Bean(
    var seq: String,
    var subtitle: String?,
    var title: String,
    var version: String,
    var path: String?,
    var link: String,
    var key: String,
    var id: Int,
    var canEnter: Boolean,
    var canEdit: Boolean
)
