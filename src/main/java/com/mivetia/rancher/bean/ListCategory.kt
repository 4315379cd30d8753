/*
 * Mutable category record with a select flag plus ad picture path and link.
 */
package com.mivetia.rancher.bean

data class ListCategory(
    var select: Boolean,
    var categoryId: Int,
    var adPicPath: String,
    var categoryName: String,
    var adLink: String,
    var key: String


)
