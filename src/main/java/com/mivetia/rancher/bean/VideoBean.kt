package com.mivetia.rancher.bean

import android.graphics.Bitmap
import java.io.Serializable

/**
 * Unlike Video, url is non-null and progress must always be given explicitly.
 */
data class VideoBean(
    var url: String,
    var progress: Int,
    var state: Boolean = true,
    var firstFrame: Bitmap?
) : Serializable
