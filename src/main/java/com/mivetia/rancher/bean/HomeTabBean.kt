/*
 * Immutable pair of icon and text identifiers, both nullable strings.
 */
package com.mivetia.rancher.bean

data class HomeTabBean(
    val iconId: String?,
    val textId: String?
)
