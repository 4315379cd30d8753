/*
 * Immutable page of MyCowBean items with paging counters and OrderState entries; the item list may
 * be null, while orderState is declared non-null.
 */
package com.mivetia.rancher.bean

data class MyCowList(val list: ArrayList<MyCowBean>?,
                     val pages: Int,
                     val count: Int,
                     val page: Int,
                     val orderState: ArrayList<OrderState>
)
