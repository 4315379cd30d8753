/*
 * Serializable generic holder for one page of items plus its paging counters.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class ListBean<T>(
    val pages: Int,
    val count: Int,
    val page: Int,

    var list: ArrayList<T>
) : Serializable
