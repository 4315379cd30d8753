/*
 * Builds one small bar-shaped page indicator view per call, sized for a LinearLayout row, through
 * a shared IndicatorFactory.
 */
package com.mivetia.rancher.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.mivetia.rancher.R

class IndicatorHelper {

    companion object {
        val instance = IndicatorFactory()
    }

    class IndicatorFactory {
        fun createIndicator(ct : Context,index : Int) : View {
            val indicator = TextView(ct)
            val mParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The 5 left margin is in raw pixels, while the height and width are converted from
            // 3dp and 10dp by WebJumpUtils.dipToPx.
            mParams.setMargins(5, 0, 0, 0)//4个参数按顺序分别是左上右下
            mParams.height = WebJumpUtils.dipToPx(ct,3f)
            mParams.width = WebJumpUtils.dipToPx(ct,10f)
            // Only index 0 gets the app-colored shape, so a freshly built row shows the first page
            // as selected.
            if (index == 0){
                indicator.setBackgroundResource(R.drawable.shape_app_color_regtangle)
            }else{
                indicator.setBackgroundResource(R.drawable.shape_gray_rectangle2)
            }

            indicator.layoutParams = mParams
            return indicator
        }
    }
}
