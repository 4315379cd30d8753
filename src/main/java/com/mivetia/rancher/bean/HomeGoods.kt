/*
 * Serializable group of HomeGoodsType sections with a title and sort value, all nullable.
 */
package com.mivetia.rancher.bean

import java.util.ArrayList
import java.io.Serializable

data class HomeGoods(
    var title: String?,
    var sort: Int?,
    var list: ArrayList<HomeGoodsType>?
) : Serializable
