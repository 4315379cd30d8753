/*
 * Mutable Serializable data holder; serializing it also serializes each MyShopGoods in
 * packageDetails, which must therefore be Serializable.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class Package(
        var id: String,
        var express: String,
        var sendTimeStr: String,
        var pnumStr: String,
        var statusStr: String,
        var status: Int,
        var expUrl: String,
        var packageDetails: ArrayList<MyShopGoods>
) : Serializable
