/*
 * Serializable group of a title, sort value, ExperienceCow and HomeCowType list, each nullable.
 */
package com.mivetia.rancher.bean

import java.util.ArrayList
import java.io.Serializable

data class HomeCow(
    var title: String?,
    var sort: Int?,
    var experience: ExperienceCow?,
    var list: ArrayList<HomeCowType>?
) : Serializable
