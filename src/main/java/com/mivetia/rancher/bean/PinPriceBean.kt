/*
 * Serializable data holder of display texts, amounts and a canBuyPoint integer.
 */
package com.mivetia.rancher.bean

import java.io.Serializable

data class PinPriceBean(
        var pinInterestForPoint: String,
        var pinInterestText: String,
        var pinAmountForPoint: String,
        var button_color: String?,
        var button_text: String,
        var canBuyPoint: Int,
        var point: String,
        var pointText: String
) : Serializable
