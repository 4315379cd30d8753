/*
 * Inflates placeholder views for empty screens and sets the icon and description on the views with
 * ids iv_empty_icon and tv_empty_name. One variant uses the shared empty_layout. The other
 * inflates a layout chosen by the caller and pulls the text upward.
 */
package com.mivetia.rancher.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mivetia.rancher.R
import unnamed.getDimension

/**
 * @Description: 空页面工厂类
 */
class EmptyViewFactory {
    companion object {
        /**
         * empty_layout must contain both ids, because the findViewById results here are used
         * without null checks.
         */
        fun createEmptyView(context: Context, iconRes: Int, emptyDes: String): View {
            val view = View.inflate(context, R.layout.empty_layout,null)
            view.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(iconRes)
            view.findViewById<TextView>(R.id.tv_empty_name).text = emptyDes
            return view
        }
        fun createEmptyViewFromLayout(context: Context, layoutRes: Int, iconRes: Int, emptyDes: String): View {
            val view = View.inflate(context, layoutRes,null)
            val iv = view.findViewById<ImageView>(R.id.iv_empty_icon)
            val tv = view.findViewById<TextView>(R.id.tv_empty_name)
            // The margin change applies only when the text view exists and its parent gives it
            // LinearLayout params. Otherwise the step is skipped and the text keeps its layout
            // position.
            val lp = tv?.layoutParams as? LinearLayout.LayoutParams
            if (lp != null) {
                // A negative top margin the size of dimen_50 moves the text up by that amount,
                // toward the icon.
                lp.topMargin = -getDimension(R.dimen.dimen_50)
                tv?.layoutParams = lp
            }
            iv?.setImageResource(iconRes)
            tv?.text = emptyDes
            return view
        }
    }
}
