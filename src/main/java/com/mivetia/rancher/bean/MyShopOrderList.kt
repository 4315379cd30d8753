/*
 * Carries one page of shop orders, with paging counts and the order states that go with them.
 */
package com.mivetia.rancher.bean

import java.util.ArrayList

/**
 * list may be null while orderState may not, so callers must handle a missing order list.
 */
data class MyShopOrderList  (
    var pages:Int,//         页数
    var page:Int,//         当前页
    var count:Int,//         订单总数
    var isForbidComment:String?,// 是否禁止评论
    var list: ArrayList<MyShopOrder>?,
    val orderState: ArrayList<OrderState>
)
