/*
 * Generic reply envelope whose code, data and msg stay null unless a deserializer fills them.
 */
package com.mivetia.rancher.http

class BaseResponse<out T> {
    val code: String? = null

    val data: T? = null

    val msg: String? = null
}
