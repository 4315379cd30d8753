/*
 * Holds one payment screen's state as a Kotlin data class: a mutable list of PayWay entries plus
 * amounts, labels, flags and ids, with no logic of its own; equals, hashCode and copy cover every
 * property.
 */
package com.mivetia.rancher.bean

/**
 * Only fixed and bankPayMoneLabel are read-only. Each Double amount and its like-named String
 * field are independent, so whoever changes one must update the other.
 */
data class PayChannel(
    var channel: ArrayList<PayWay>,
    var autoUse: String?,
    var useCoupouStrVo: UseCoupouStrVo?,
    var unusableBalanceTip: String?,
    var needPayMoneyLabel: String?,
    var hongbaoMoneyStr: String?,
    var coupouMoneyStr: String?,
    var useCoupouStr: String?,
    var balancePayMoneyLabel: String?,
    var creditPayMoneyLabel: String?,
    var availableMoney: Double,
    var availableMoneyLabel: String,
    var bankPayMoneyString: String,
    var availableCreditMoneyLabel: String,
    var bankPayMoney: Double,
    var needPayMoney: Double,
    var needPayMoneyString: String,
    var isAutoUseBalance: String,
    var isAutoUseCredit: String,
    var balancePayMoneyString: String,
    var creditPayMoneyString: String,
    var availableCreditMoney: Double,
    var balancePayMoney: Double,
    var creditPayMoney: Double,
    val fixed: Boolean,
    val bankPayMoneLabel: String,
    var payType: String,
    var hongbaoId: String?,
    var juanId: String?,
    var goosId: String?,
    var orderNo: String,
    var num: String,
    var cowType: String,
    var point: String,
    var pId: String,
    var cId: String,
    var aId: String,
    var activityId: Int,
    var addressId: String?,
    var pinAmount: String
)
