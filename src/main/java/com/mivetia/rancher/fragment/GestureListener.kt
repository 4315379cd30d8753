/*
 * Gesture callbacks that claim each touch sequence at its first down event but report every scroll
 * as unhandled, so the scroll is left to other handling.
 */
package com.mivetia.rancher.fragment

import android.view.GestureDetector
import android.view.MotionEvent

// 自定义手势监听器
class GestureListener : GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent?): Boolean {
        // 返回 true 表示拦截事件
        return true
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false // 表示不拦截事件，继续进行滑动操作
    }
}
