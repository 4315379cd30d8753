/*
 * Mutable, serializable address record with nullable text fields, numeric pId and cId, and a
 * String aId.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class UserAddress(
        var address: String?,
        var detail: String?,
        var phone: String?,
        var name: String?,
        var remarks: String?,
        var cityName: String?,
        var areaName: String?,
        var provinceName: String?,
        var reserve: Int?,
        var pId: Int,
        var aId: String,
        var id: Int?,
        var cId: Int,
        var selectPosition: Int = 0
) : Serializable
