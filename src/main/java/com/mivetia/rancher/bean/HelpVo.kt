/*
 * Data holder of three strings, all required and none nullable.
 */
package com.mivetia.rancher.bean

data class HelpVo(
    var helpPic: String,
    var helpUrl: String,
    var helpKey: String,
)
