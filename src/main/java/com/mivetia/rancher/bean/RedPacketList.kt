/*
 * Pairs a list of RedPacketBean entries with paging values: pages, count and page.
 */
package com.mivetia.rancher.bean

import java.util.ArrayList

data class RedPacketList(
    val rateCoupon: ArrayList<RedPacketBean>,
    val pages: Int,
    val count: String,
    val page: Int
)
