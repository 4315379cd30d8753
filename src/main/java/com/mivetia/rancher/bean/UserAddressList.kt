/*
 * One page of addresses with the current page, the page count and its entries.
 */
package com.mivetia.rancher.bean

data class UserAddressList(
        var pages: Int,
        var page: Int,
        var list: ArrayList<UserAddress>
)
