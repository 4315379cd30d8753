/*
 * Response holder with non-null code, message, error code, error text and BaseBean payload.
 */
package com.mivetia.rancher.bean

data class HttpResponseBean(
    var code: String,
    var message: String,
    var errorCode: String,
    var errorMsg: String,
    var response: BaseBean
)
