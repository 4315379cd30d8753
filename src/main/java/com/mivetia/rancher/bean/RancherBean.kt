/*
 * Holds one set of nullable account amounts, labels, links, flags and icon lists in a mutable data
 * class that computes and checks nothing, so every reader must handle null for each field.
 */
package com.mivetia.rancher.bean

/**
 * Equality, hashCode and copy cover every constructor property, and since all are var, changing
 * one changes the hash.
 */
data class RancherBean(
    var banceAmountStrValue: String?,
    var rechargeShow: Boolean?,
    var headIcon: String?,
    var message: String?,
    var interestAmount: String?,
    var interestAmountStrValue: String?,
    var shopLableTitle: String?,
    var shopLableOperator: String?,
    var lableAccount: String?,
    var lableBance: String?,
    var lableInterest: String?,
    var lableLock: String?,
    var rechargeUrl: String?,
    var lableLockUrl: String?,
    var lableTotal: String?,
    var lableTotalAmount: String?,
    var lableTotalAmountStrValue: String?,
    var lableWithdraw: String?,
    var lockAmount: String?,
    var lockAmountStrValue: String?,
    var userName: String?,
    var memberLevelImage: String?,
    var memberLevelHtml: String?,
    var phone: String?,
    var update: String?,
    var tips:String?,
    var otherTitle:String?,
    var bulls_show: Boolean?,
    var icons:ArrayList<RancherIcon>?,
    var shopIcons:ArrayList<Tabicons>?
) {
}
