/*
 * Serializable record of three mutable, nullable strings, compared by value.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class UpdateDetails(
    var noticeHtml: String?,
    var version: String?,
    var url: String?
): Serializable
