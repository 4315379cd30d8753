/*
 * Pairs four MyGoodsBean-style fields with an extra integer tag, all reassignable.
 */
package com.mivetia.rancher.bean

data class MyGoodsBeanTag(
    var position: Int,
    var goodsId: Int,
    var isSelected: Int,
    var goodsCount: Int,
    var tag: Int
)
