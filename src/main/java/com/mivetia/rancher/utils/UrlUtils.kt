/*
 * Splits url text by plain substring search, without parsing the url.
 */
package com.mivetia.rancher.utils

/**
 * Url text helpers.
 */
object UrlUtils {
    /**
     * The text after the first separator, or null when the url has none.
     */
    fun trimAfter(url: String, separator: String): String? {
        val index = url.indexOf(separator)
        if (index < 0) {
            return null
        }
        // E.g. "a/b?x=1" with "?" finds index 3 and returns "x=1".
        return url.substring(index + separator.length)
    }
}
