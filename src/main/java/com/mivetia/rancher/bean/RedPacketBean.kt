/*
 * Describes one coupon entry as a Serializable data class; both secondary constructors fill all
 * other fields with 0.0, blank strings, select true and no_user false.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class RedPacketBean(
    val amount: Double,
    val amountStr: String,
    val minInvestDay: String,
    val expireTime: String,
    val useLimit: String,
    val expireTimeFront: String,
    val limitAmount: String,
    val useTime: String,
    val residual: String,
    var id: Int,
    var type: String,
    val descript: String,
    val userId: String,
    val sendTime: String,
    var select: Boolean,
    var no_user: Boolean
) : Serializable {
    /**
     * The body sets id after delegating, because a secondary constructor must call the primary one
     * first; RedPacketBean(5) yields id 5.
     */
    constructor(id: Int) : this(
        0.0,
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        0,
        "",
        "",
        "",
        "",
        true,
        false
    ) {
        this.id = id
    }

    /**
     * Same defaults, but type is also overwritten after delegation.
     */
    constructor(id: Int, type: String) : this(
        0.0,
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        0,
        "",
        "",
        "",
        "",
        true,
        false
    ) {
        this.id = id
        this.type = type
    }
}
