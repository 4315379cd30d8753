package com.mivetia.rancher.http

import unnamed.JsonName

class HttpResponseBody<T> {

    /**
     * 返回码
     */
    @JsonName(name = "code")
    var code: String? = null

    /**
     * 错误信息
     */
    @JsonName(name = "msg")
    var errorMessage: String? = null

    @JsonName(name = "data")
    var response: T? = null

    /**
     * A null code never matches, and success_code is mutable and shared by every instance.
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
