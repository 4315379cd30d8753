/*
 * Opens the system chooser for openable images, and the chosen item comes back to onActivityResult
 * under requestCode. The path is sent as the output extra, and any failure to launch is shown as a
 * toast.
 */
package com.mivetia.rancher.utils

import android.app.Activity
import android.content.Intent

/**
 * @Description: 图片选择器
 */

object ImagePicker {
    fun pickImage(activity: Activity, requestCode: Int, path: String) {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.putExtra("output", path)
            intent.type = "image/*"
            activity.startActivityForResult(intent, requestCode)
        } catch (ex: Exception) {
            ToastUtils.showToast(activity, "====打开异常====$ex")
        }
    }
}
