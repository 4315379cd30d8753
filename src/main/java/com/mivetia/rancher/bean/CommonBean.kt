/*
 * Holds two code and message pairs, all as mutable non-null Strings.
 */
package com.mivetia.rancher.bean

data class CommonBean(
    var code: String,
    var message: String,
    var errorCode: String,
    var errorMsg: String
)
