/*
 * Carries an order's payment details, channel, encrypted parameters and return URL, and is
 * Serializable so it can be passed whole.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

/**
 * Only h5PayEncrypt is non-nullable; every other property accepts null.
 */
data class  Byean (
        var orderNo: String?,
        var mobile:String?,
        var path:String?,
        var payResult:String?,
        var nolink:String?,
        var url:String?,
        var pay_channel:String?,
        var params:String?,
        var encrypt:String?,
        var returnUrl:String?,
        var h5PayEncrypt: H5PayEncrypt,
        var expend: Expend?
) :Serializable
