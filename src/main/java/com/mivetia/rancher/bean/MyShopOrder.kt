package com.mivetia.rancher.bean

import java.util.ArrayList

/**
 * position defaults to 0, but the two parameters after it have no default, so leaving it out needs
 * named arguments. Being a data class, equals and hashCode also compare position.
 */
data class MyShopOrder (
    var addressDetail: String?,//        地址
    var addresseePhone: String?,//        收件人手机号
    var orderNo: String?,//        订单号
    var createTime:String?, //  提交时间
    var goodsInfoList: ArrayList<MyShopGoods>,
    var hongbaoMoney:String ?,//        额度 折合金额
    var hongbaoMoneyStr: String?,//        额度 折合金额字符串
    var shouldPayMoneyLable: String?,//        预计支付金额标题前缀
    var shouldPayMoneyStr: String?,//        预计支付金额字符串
    var totalMoney:String?,//        商品总金额
    var realPayMoney:String?, //实付
    var realPayMoneyStr:String?,//实付字符串
    var addresseeName:String?,//收货人
    var id:String?,// 订单ID
    var expressFee:String?,//        运费
    var status:Int,//        订单状态
    var statusStr:String,//        订单状态字符串
    var statusDes:String?,//        订单状态描述
    var statusDesc:String?,//        订单状态描述
    var expUrl:String,//物流url
    var position: Int = 0,
    val shouldPayAmountStr: String?,//待支付的额度+余额
    val shouldPayAmount: Double?//待支付的额度+余额
)
