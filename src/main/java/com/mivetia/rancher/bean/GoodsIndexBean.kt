package com.mivetia.rancher.bean

/**
 * 商品首页实体类
 * banners banner图列表
 * icons 首页分类菜单列表
 * loves 猜你喜欢商品列表
 * secondKillInfo 秒杀类
 * loveStr 为您推荐文案
 * couponCenterIcon 优惠券中心图标
 */
data class GoodsIndexBean(
    val banners: ArrayList<Banners>?,
    var icons: ArrayList<Icons>?,
    var activity_icons: ArrayList<Icons>?,
    var loves: ArrayList<GoodsBean>?,
    var loveStr: String,
    var secondKillInfo: SecondKillInfo?,
    val couponCenterIcon: CouponCenterIconModel?
)
