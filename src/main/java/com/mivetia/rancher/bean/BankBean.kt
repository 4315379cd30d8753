/*
 * Links a card record to its bank through bankId and a nullable Bank.
 */
package com.mivetia.rancher.bean

data class BankBean(
    var bankId: Int,
    var cardNumber: String,
    var cityId: String,
    var name: String,
    var id: Int,
    var bankIcon: String,
    var protoColNo: String,
    var bank: Bank?
)
