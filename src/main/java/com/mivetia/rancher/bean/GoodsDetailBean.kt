/*
 * Holds one goods item's detail as a single data class: prices kept as strings beside separate Str
 * text, stock with its label and unit, second-kill state, images, links, property text and coupon
 * strings, with Banners, SecondKillInfo, ShopOrder, Assess and Im nesting sub-objects.
 */
package com.mivetia.rancher.bean

/**
 * Only disabledLable, stock, stockLable and goods are non-nullable, so Kotlin callers must pass
 * them; every other field may be null. equals, hashCode and copy cover all 33 constructor
 * properties, and all but goodsCoupons are var, so mutating one changes the instance's hash.
 */
data class GoodsDetailBean(
    var shoppingCartCount   : Int?              ,
    var memberSalingPrice   : String?              ,
    var memberSalingPriceStr: String?           ,
    var introductionUrl     : String?           ,
    var disabledLable       : String            ,
    var isDisabled          : Boolean?             ,
    var secondKillImgPath   : String?           ,
    var smallPic            : String?           ,
    var bigPics             : ArrayList<Banners>?      ,
    var stock               : Int               ,
    var stockLable          : String            ,
    var salingPrice         : String?              ,
    var salingPriceStr      : String?           ,
    var amountLable         : String?           ,
    var isSecondKill        : Boolean?             ,
    var amount              : String?              ,
    var amountStr           : String?           ,
    var secondKill          : SecondKillInfo?           ,
    var tips                : String?           ,
    var stockUnit           : String?           ,
    var propertyValues      : String?          ,
    var bottomStr           : String?           ,
    var propertyLable       : String?           ,
    var memberUrl           : String?           ,
    var isAddShopingCart    : String?           ,
    var member              : String?           ,
    var refundUrl           : String?           ,
    var goodsName           : String?           ,
    var refund              : String?           ,
    var goods               : ShopOrder              ,
    var assess              : Assess?                 ,
    var im                  : Im?                  ,
    val goodsCoupons:List<String>?
    )
