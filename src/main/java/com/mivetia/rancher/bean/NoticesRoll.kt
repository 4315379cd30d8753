/*
 * Serializable holder for a notice's link, title and title colour.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class NoticesRoll(var link:String?,
                       var title:String?,
                       var titleColor:String?): Serializable {
}
