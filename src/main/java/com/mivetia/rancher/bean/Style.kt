/*
 * Holds text content, a color string and a nullable start position.
 */
package com.mivetia.rancher.bean

data class Style(
    var content:String,
    var color:String,
    var start:Int?
)
