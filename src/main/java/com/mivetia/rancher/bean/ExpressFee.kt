/*
 * Immutable holder of a distribution label, fee text and numeric fee.
 */
package com.mivetia.rancher.bean

data class ExpressFee(val distribution: String,
                      val expressFeeStr: String,
                      val expressFee: Double)
