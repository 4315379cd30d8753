package com.mivetia.rancher.utils

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import com.gyf.barlibrary.OnKeyboardListener
import com.mivetia.rancher.R

/**
 * @Description: 状态栏帮助类
 */
class StatusBarHelper {
    companion object {
        fun setupStatusBar(context: Activity) {
            ImmersionBar.with(context).a()
                .b()
                .c()
                .a(R.color.colorPrimary)
                .c(R.color.colorPrimary)
                .e(R.color.color_FF1A1A)
                .a(0.3f)
                .b(0.4f)
                .c(0.3f)
                .b(true)
                .g(R.color.color_fff)
                .a(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .c(true)
                .d(true)
                .d()
                .a("tag")
                .b("tag")
                .e()
                .e(true)
                .setOnKeyboardListener(EmptyBarListener)
                .h(16)
                .f()
        }

        fun applyStatusBarColor(context: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = context.window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = context.resources.getColor(R.color.c999999)
            }
        }

        object EmptyBarListener : OnKeyboardListener {
            override fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int) {
            }
        }
    }
}
