/*
 * Mutable holder for one goods entry in an order; it is Serializable, so instances can go through
 * Java object serialization.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class ShopOrder(
    var goodsCount:Int,
    var price:String,
    var smallPic:String,
    var goodsName:String,
    var stockUnit:String,
    var priceStrValue:String,
    var goodId:String,
    var pirce:String,
    var count:String,
    var propertyValue:String
):Serializable
