package com.mivetia.rancher.bean

import java.io.Serializable

//启动广告数据
data class Bootup_banner(
    var link: String?,//跳转地址
    var key: String?,//关键字
    var pictureUrl: String?//图片地址
) : Serializable
