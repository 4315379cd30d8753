/*
 * Joins map entries into a query string that starts with ? and puts & between pairs.
 */
package com.mivetia.rancher.utils

/**
 * @Description: query请求参数集合封装成String工具类
 */
class QueryStringBuilder {

    companion object {

        fun buildQueryString(map: Map<String, String?>): String {
            val buffer = StringBuffer()
            buffer.append("?")
            if (!map.isEmpty()) {
                for (node in map.entries) {
                    buffer.append(node.key + "=" + node.value + "&")
                }
            }
            // Removes the trailing & or, for an empty map, the lone ?. For example, {a=1, b=2}
            // gives ?a=1&b=2 and an empty map gives an empty string. A null value appears as the
            // text null.
            buffer.deleteCharAt(buffer.length - 1)
            return buffer.toString()
        }
    }
}
