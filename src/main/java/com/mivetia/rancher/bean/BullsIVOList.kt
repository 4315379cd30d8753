/*
 * Holds non-null button, image and path strings for the safe and gps entries, plus nullable
 * propertys and littlePicture.
 */
package com.mivetia.rancher.bean

data class BullsIVOList(
    var safeButton: String,
    var safeImg: String,
    var sexImg: String,
    var safePath: String,
    var gpsButton: String,
    var gpsImg: String,
    var gpsPath: String,
    var propertys: ArrayList<ProCowList>?,
    var littlePicture: Banners?
)
