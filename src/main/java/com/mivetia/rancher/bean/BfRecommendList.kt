/*
 * One page of recommended goods, plus a flag for whether more pages follow.
 */
package com.mivetia.rancher.bean

data class BfRecommendList(
    val hasNextPage: Boolean?,
    val goods: List<GoodsBean>?
)
