/*
 * Holds one goods entry as a data class, so equals, hashCode and copy use every constructor
 * property.
 */
package com.mivetia.rancher.bean

/**
 * All properties are reassignable except isSubsidies, and isUpdate starts false when omitted.
 */
data class MyGoodsBean(
    var goodsCount: Int,
    var goodsId: Int,
    var goodsName: String?,
    var goodsNo: String?,
    var memberSalingPrice: String?,
    var salingPrice: String?,
    var salingPriceStr: String?,
    var stock: String?,
    var stockUnit: String?,
    var userId: String?,
    var isSelected: Int,
    var position: Int,
    var path: String,
    val  isSubsidies : Boolean?,    //true:享受补贴 false:不享受补贴
    var isUpdate: Boolean = false   //是否更新了数据
)
