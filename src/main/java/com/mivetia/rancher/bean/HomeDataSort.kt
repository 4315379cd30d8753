/*
 * Immutable pair of a field name and a sort number, both nullable.
 */
package com.mivetia.rancher.bean

data class HomeDataSort(
    val fieldName: String?,
    val sort: Int?
)
