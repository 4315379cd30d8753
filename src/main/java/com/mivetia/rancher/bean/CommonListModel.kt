/*
 * Generic page wrapper with items of type T, a page number and a hasExtraPage flag; page is a
 * non-null Int, while list and hasExtraPage may be null.
 */
package com.mivetia.rancher.bean

data class CommonListModel<T>(
    val hasExtraPage: Boolean?,
    val list: List<T>?,
    val page: Int
)
