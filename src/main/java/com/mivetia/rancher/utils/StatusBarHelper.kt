/*
 * Configures an Activity's status and navigation bars in one of two ways. The first is a long
 * ImmersionBar builder chain. The second, on Android M and later, sets the window's status bar
 * color directly. The empty keyboard listener object is passed to the builder, so a listener is
 * registered that does not react to keyboard changes.
 */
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
        /**
         * The builder settings take effect when init() runs. SOFT_INPUT_ADJUST_RESIZE near the end
         * makes the window shrink its layout when the soft keyboard opens.
         */
        fun setupStatusBar(context: Activity) {
            ImmersionBar.with(context).transparentStatusBar()
                .transparentNavigationBar()
                .transparentBar()
                .statusBarColor(R.color.colorPrimary)
                .navigationBarColor(R.color.colorPrimary)
                .barColor(R.color.color_FF1A1A)
                .statusBarAlpha(0.3f)
                .navigationBarAlpha(0.4f)
                .barAlpha(0.3f)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.color_fff)
                .fullScreen(true)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .fitsSystemWindows(true)
                .supportActionBar(true)
                .removeSupportAllView()
                .addTag("tag")
                .getTag("tag")
                .reset()
                .keyboardEnable(true)
                .setOnKeyboardListener(EmptyBarListener)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .init()
        }

        /**
         * Below Android M this method changes nothing. Translucent status has to be cleared and
         * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or the window does not paint statusBarColor.
         */
        fun applyStatusBarColor(context: Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = context.window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = context.resources.getColor(R.color.c999999)
            }
        }

        /**
         * Does nothing when the keyboard shows or hides; it exists only to give
         * setOnKeyboardListener an instance.
         */
        object EmptyBarListener : OnKeyboardListener {
            override fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int) {
            }
        }
    }
}
