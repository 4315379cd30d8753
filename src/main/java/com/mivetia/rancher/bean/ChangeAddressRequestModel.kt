/*
 * Request data for changing an order's address: token, app version, address id, subsidy amount and
 * CurrentGoodItem order lines, all nullable.
 */
package com.mivetia.rancher.bean

data class ChangeAddressRequestModel(
    val token: String?,
    val appVersion: String?,
    val addressId: String?,
    val subsidyAmount: Double?,
    val orderItems: List<CurrentGoodItem>?
)
