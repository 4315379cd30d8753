/*
 * Wraps URLDecoder for nullable input. A '+' decodes to a space, and a malformed % escape makes
 * URLDecoder throw IllegalArgumentException.
 */
package com.mivetia.rancher.utils

import java.net.URLDecoder

/**
 * Decodes url-encoded text (UTF-8); null decodes to "".
 */
object UrlDecodeUtils {
    fun decode(text: String?): String {
        if (text == null) {
            return ""
        }
        return URLDecoder.decode(text, "UTF-8")
    }
}
