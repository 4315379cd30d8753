/*
 * Shows a centered, long-duration toast with a custom layout, throttled so that a toast coming
 * less than one second after the previous call is dropped.
 */
package com.mivetia.rancher.utils

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.mivetia.rancher.R

object ToastUtils {

    private var lastToastTime: Long = 0

    // 自定义toast
    fun showToast(context: Context, msg: String) {
        // Empty messages return before the timestamp is touched, so they never delay the next
        // toast.
        if (TextUtils.isEmpty(msg)) {
            return
        }
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastToastTime > 1000) {
            val toastView =
                LayoutInflater.from(context).inflate(R.layout.view_toast, null, false)
            val txtContent = toastView.findViewById<TextView>(R.id.txt_content)
            txtContent.text = msg
            val toast = Toast(
                context
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.duration = Toast.LENGTH_LONG
            toast.view = toastView
            toast.show()
        }
        // The time is recorded on every non-empty call, shown or not, so calls repeated every 500
        // ms keep suppressing each other after the first.
        lastToastTime = currentTime
    }
}
