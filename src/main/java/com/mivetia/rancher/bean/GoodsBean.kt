package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * 商品信息实体类
 * goods_no 商品货号
 * brand_name 品牌名称
 * sellStockStr 库存确定购买的提示
 * id 商品id
 * stock 库存数量
 * stock_unit 库存单位
 * path 商品图片
 * buying_price 原价
 * member_saling_price 会员价
 * saling_price 售价
 * introduction 商品简介
 * shoppingPath 完整购物路径
 * tags 商品标签
 * couponLabel 优惠券标签
 */
data class GoodsBean(
    var goods_name: String,
    var sellStockStr: String,
    var sell_stock: Int,
    var goods_no: String,
    var buying_price: String,
    var member_saling_price: String,
    var brand_name: String,
    var brand_id: String,
    var saling_price: String,
    var path: String,
    var category_id: String,
    var id: Int,
    var stock: Int,
    var stock_unit: String,
    var create_date: String,
    var introduction: String,
    var shoppingPath: String,
    var tags: ArrayList<Tag>?,
    val couponLabel: List<String>?
) : Serializable {
    /**
     * Returns the first coupon label. A null or empty list gives null, so index 0 is read only
     * when it exists.
     */
    fun firstCouponLabel(): String? {
        return if (couponLabel.isNullOrEmpty()) {
            null
        } else couponLabel[0]
    }

    /**
     * Returns the second coupon label, or null when couponLabel is null or holds fewer than two
     * entries.
     */
    fun secondCouponLabel(): String? {
        couponLabel?.let {
            if (it.size > 1) {
                return it[1]
            }
        }
        return null
    }
}
