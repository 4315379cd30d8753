/*
 * Carries the title, url and content of a share as one nullable-field value.
 */
package com.mivetia.rancher.bean

data class ShareEntity(
    var title:String?,
    var url:String?,
    var content:String?
)
