/*
 * Holds one project's listing fields; as a Serializable type, every field it adds must also be
 * serializable.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class Project(
    var littleImagePath: String?,
    var earNumber: String?,
    var sex: Int,
    var limitDayStr: String?,
    var noob: Int,
    var id: String?,
    var annualizedStr: String?,
    var title: String?,
    var totalAmount: Int
) : Serializable
