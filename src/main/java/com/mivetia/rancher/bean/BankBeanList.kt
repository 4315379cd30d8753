/*
 * Holds a list of bank cards with the display texts shown alongside it, and whether another card
 * may be added.
 */
package com.mivetia.rancher.bean

/**
 * Only canAddBankCardsTips is nullable; every other field must be set.
 */
data class BankBeanList (var bankCards: ArrayList<BankBean>,//列表
                         var tips: String,//底部
                         var telphoneTips: String,//客服电话
                         var cardNumber: String,//张数
                         var cardType: String,//字段
                         var rule_lable :String,//规则
                         var canAddBankCards :Boolean,//是否可添加卡
                         var canAddBankCardsTips :String?//不能添加原因
                         )
