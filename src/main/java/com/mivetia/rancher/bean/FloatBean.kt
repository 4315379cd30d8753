package com.mivetia.rancher.bean

/**
 * 浮动的图标实体类
 * bullIcon 浮层图片路径
 * show 显示标记
 * goParadiseUrl 去乐园清单跳转地址
 */
data class FloatBean(
    var bullIcon: String?,
    var show: String?,
    var goParadiseUrl: String?
)
