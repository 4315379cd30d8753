package com.mivetia.rancher.bean

import android.graphics.Bitmap
import java.io.Serializable

/**
 * Unlike Video, url is non-null and progress must always be given explicitly. A Bitmap is not
 * Serializable, so firstFrame is left out of serialization and reads null afterwards.
 */
data class VideoBean(
    var url: String,
    var progress: Int,
    var state: Boolean = true,
    @Transient var firstFrame: Bitmap?
) : Serializable
