/*
 * A video's name and path, with progress defaulting to 0 and state to true.
 */
package com.mivetia.rancher.bean

import android.graphics.Bitmap

data class Video(
    var name: String?,
    var path: String?,
    var progress: Int = 0,
    var state: Boolean = true,
    var firstFrame: Bitmap?
)
