/*
 * Mutable intercept result: nullable flag, message and key, plus a non-null title.
 */
package com.mivetia.rancher.bean

data class InterceptBlock(var intercept: Boolean?, var msg: String?,var key: String?,var title: String)
