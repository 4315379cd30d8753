package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * One goods line of a shop order or package. Serializable, since MyShopOrderDetail and Package
 * hold it.
 */
data class MyShopGoods(
    var goodId: Int,
    var goodsName: String?,
    var pirceStr: String?,//单价字符串
    var stockUnit: String?,
    var count: Int,//数量
    var smallPic: String?,
    var isShowEvaluate: Boolean?,//是否显示评价
    var addEvaluateUrl: String?//评价地址
) : Serializable
