/*
 * Mutable interstitial entry with link, pictures, position, repeat type and login flag; only
 * imagePath and key are nullable.
 */
package com.mivetia.rancher.bean

data class InterstitialBean(

    var appKey: String,
    var description: String,
    var id: String,
    var imagePath: String?,
    var key: String?,
    var link: String,
    var needLogin: Boolean,
    var picturePath: String,
    var position: Int,
    var repetitionType: String,
)
