/*
 * Carries a message and a numeric code for one goods id, all mutable.
 */
package com.mivetia.rancher.bean

data class UpdateStateBean(
        var message: String,
        var goodsId: Int,
        var code: Int
)
