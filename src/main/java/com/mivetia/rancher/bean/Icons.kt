/*
 * Serializable record of five nullable string fields, so any may be absent.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class Icons(
    var key: String?,
    var id: String?,
    var link: String?,
    var path: String?,
    var title: String?
) : Serializable
