/*
 * Gson maps the JSON keys code, msg and data onto this envelope, and success is judged by plain
 * string equality on code.
 */
package com.mivetia.rancher.http

import com.google.gson.annotations.SerializedName

class HttpResponseBody<T> {

    /**
     * 返回码
     */
    @SerializedName("code")
    var code: String? = null

    /**
     * 错误信息
     */
    @SerializedName("msg")
    var errorMessage: String? = null

    @SerializedName("data")
    var response: T? = null

    /**
     * A null code yields false, and reassigning success_code changes this check for every instance
     * at once.
     */
    fun isSuccess(): Boolean {
        return success_code == code
    }

    companion object {
        /**
         * 成功请求返回码
         */
        var success_code = "1"
    }
}
