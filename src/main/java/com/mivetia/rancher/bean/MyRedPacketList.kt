/*
 * Bundles red packet and order state lists with paging counts.
 */
package com.mivetia.rancher.bean

import java.util.ArrayList

/**
 * rateCoupon may be null; orderState may not.
 */
data class MyRedPacketList(val rateCoupon: ArrayList<MyRedPacketBean>?, val orderState: ArrayList<OrderState>, val pages: Int, val count: Int, val page: Int)
