package com.mivetia.rancher.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * @description 垂直滚动ScrollView
 */
class VerticalScrollView(ct: Context, attrs: AttributeSet) :
    NestedScrollView(ct, attrs) {

    // Never intercepts, so touch events always reach the children
    override fun onInterceptTouchEvent(ev: MotionEvent) = false

}
