/*
 * Maps the sex code to its Chinese label: 1 gives 母, 0 gives 公, and any other value gives an empty
 * string.
 */
package com.mivetia.rancher.utils

/**
 * @Description: 性别对应的标签
 * @param sex:性别(1:"母",0:"公")
 */
class SexLabels {
    companion object {
        fun getSexLabel(sex:Int):String {
            return if (sex == 1) "母" else if (sex == 0) "公" else ""
        }
    }
}
