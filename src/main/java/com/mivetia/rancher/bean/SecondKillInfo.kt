/*
 * Holds one flash-sale item: prices and their display text, images, lock period, and the preheat,
 * begin and end times.
 */
package com.mivetia.rancher.bean

/**
 * The three times are Doubles, while lockTime is an Int. Several text and status fields are
 * nullable, so callers must check them for null before showing them.
 */
data class SecondKillInfo (
    var lockTimeDays:String?, // 封仓天数
    var lockTimeDaysStr:String?, // 封仓天数文案
    var picPath:String,
    var price:String,
    var priceStr:String,
    var preheatTime:String, // 预热时间
    var weekDayStr:String?,
    var lockTime:Int, // 封仓秒数
    var memberPrice:String?, // 会员价
    var memberPriceStr:String?, // 会员价文案
    var secondKillImgPath:String,
    var startTime:Double, // 秒杀预热开始时间
    var beginTime:Double, // 秒杀开始时间
  var endTime:Double, // 秒杀结束时间
  var status:String?, // 秒杀状态
  var activityId:Int?,
  var canKillSecond:Boolean?,
  var canKillSecondStr:String?,
    var statusStr:String? // 状态文案 如：秒杀中、未开始
    )
