/*
 * Holds one page of goods with categories, page and pages, carCount and shoppingTopPath.
 */
package com.mivetia.rancher.bean

data class GoodsWithType(
    var list: ArrayList<GoodsBean>?,
    var listCategory: ArrayList<ListCategory>,
    var pages: Int,
    var carCount: Int?,
    var page: Int,
    var shoppingTopPath: String,
)
