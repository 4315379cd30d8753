/*
 * Holds one share record, with every field nullable: ids, title, text, link, picture and status.
 */
package com.mivetia.rancher.bean

data class ShareBean(
    var adminId: Int?,
    var clickWord: String?,
    var context: String?,
    var id: Int?,
    var link: String?,
    var sharePic: String?,
    var status: String?,
    var title: String?,
    var uploadId: Int?
)
