package com.mivetia.rancher.bean

/**
 * Generated equals and hashCode compare bullsEarNumber by array reference, not by content, so two
 * instances with equal ear numbers in separate arrays are unequal. copy() shares the same array
 * and lists.
 */
data class ProjectIVO(
    var videoPicUrl: String,//视频预览图
    var videoUrl: String,//视频地址
    var extraDescription: String,//顶部说明文字
    var title: String,//项目标题
    var littleImagePath: String?,//项目标题图片
    var allowSale: String,//标题后面文字
    var projectInfoTitle: String,//项目信息标题
    var bullsQuantityLabel: String,//认购头数文字
    var bullsQuantityStr: String,//认购头数
    var bullsSexLabel: String,//性别文字
    var bullsSexStr: String,//性别
    var bullsEarNumberLabel: String,//耳号文字
    var bullsEarNumber: Array<String>?,//耳号数组
    var chengbaoImg: String,//承保图片
    var bullsInfoTitle: String,//图片上面文字
    var innerDetailPath: String?,//详情图片
    var noBuyMsg: String,//购买前提示
    var residuePointStr: String,//剩余股份
    var projectTypeTag: String?,//标签文字
    var buttonText: String,//按钮文字
    var limitDaysLabel: String,//投资期限文字
    var limitDaysStr: String,//期限
    var annualizedStr: String,//年化
    var intersetLabel: String?,//年化文字
    var intersetStr: String,//年化率
    var projectType: Int?,
    var noob: Int?,//是否新手专享
    var bullsIVOList: ArrayList<BullsIVOList>?,//牛
    var projectPictures: ArrayList<Banners>?//项目图片
)
