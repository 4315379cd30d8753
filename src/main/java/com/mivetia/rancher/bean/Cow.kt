package com.mivetia.rancher.bean

/**
 * Every field, including the mutable sexImg and path, takes part in equals and hashCode. sexImg
 * can only be left out when the later arguments are passed by name.
 */
data class Cow(
    val sex:Int, //性别
    val month:String,//月份
    val monthStr:String,//月龄数
    val monthLabel:String,//月份说明
    val health:String,//健康状态
    val healthLabel:String,//健康状态说明
    val earNumber:String,//耳标号
    val earNumberLabel:String,//耳标标签
    val weight:String,//体重
    val weightLabel:String,//体重标签
    val weightStr:String,//体重
    val bullsName:String,//所属牛场
    var sexImg:String? = null,//性别图标
    val bullsNameLabel:String,//所属牛场label
    val titleLabel:String,//标题
    val manageFeeLabel:String,//管理费
    val raiseFeeLabel:String,//报价
    val raiseFeeStr:String,//单价
    val manageFeeStr:String,//管理费
    val unitAmountLabel:String,//总金额
    val unitAmountStr:String,//总金额
    val picPath:String,//肉牛图标
    var path:String?,//路径
    val detailButton:LableDetail?//按钮

)
