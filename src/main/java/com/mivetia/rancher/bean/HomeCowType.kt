/*
 * Serializable section of FeedDatas items; topPicture defaults to an empty string when omitted.
 */
package com.mivetia.rancher.bean

import java.util.ArrayList
import java.io.Serializable

data class HomeCowType(
    var title: String?,
    var bulls_type: Int?,
    var topPicture:String?="",
    var data: ArrayList<FeedDatas>?
) : Serializable
