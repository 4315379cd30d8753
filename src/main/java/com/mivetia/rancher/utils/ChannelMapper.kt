/*
 * Maps a channel code string to a fixed channel label. Matching is exact on the string, so any
 * code not listed, including one with spaces or leading zeros, maps to "Other".
 */
package com.mivetia.rancher.utils

class ChannelMapper {
    companion object {
        fun getChannelName(channelCode: String): String {
            return when (channelCode) {
                "0" -> "Guanwang"
                "2" -> "Ali"
                "3" -> "Tencent"
                "4" -> "Huawei"
                "5" -> "Vivo"
                "6" -> "Oppo"
                "7" -> "Meizu"
                "8" -> "Liantong"
                "9" -> "Lianxiang"
                "10" -> "Baidu"
                "11" -> "Xiaomi"
                "12" -> "360Channel"
                "13" -> "Julian"
                "18" -> "yingyongbaotg1"
                "19" -> "toufangcs1"
                else -> "Other"
            }
        }
    }
}
