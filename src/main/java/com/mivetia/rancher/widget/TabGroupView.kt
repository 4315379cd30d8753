/*
 * A horizontal tab bar. setAdapter adds one equal-width child per adapter position and reports
 * clicks by index to a lambda listener. selectTab first resets every tab to gray text and gray
 * icons, then colours the chosen tab and loads its icon. selectTab needs setAdapter to have run
 * already, and every entry in the tab list needs a child at the same index.
 */
package com.mivetia.rancher.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.Tabicons
import com.mivetia.rancher.utils.ImageLoader
import java.util.ArrayList

class TabGroupView : LinearLayout {

    private var onItemClickListener: ((Int) -> Unit)? = null
    /**
     * This is written only by selectTab and by the currentPosition setter. The setter does not
     * restyle any tab.
     */
    var selectPosition: Int = 0
        private set

    var currentPosition: Int
        get() = selectPosition
        set(value) {
            selectPosition = value
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.onItemClickListener = listener
    }

    fun setAdapter(adapter: TabAdapter?) {
        // A null adapter or a count of zero or less adds nothing. Existing children are never
        // removed, so a second call appends more tabs.
        if (adapter == null || adapter.getCount() <= 0) {
            return
        }
        val size = adapter.getCount()
        for (i: Int in 0 until size) {
            val view: View = adapter.getView(i, this)
            // Zero width with weight 1 splits the width evenly, so four tabs each get a quarter.
            val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.weight = 1f
            layoutParams.gravity = Gravity.CENTER
            addView(view, layoutParams)
            // Each lambda captures its own i, so a click reports that tab's index.
            view.setOnClickListener {
                onItemClickListener?.invoke(i)
            }
        }
    }


    fun selectTab(position: Int, tabs: ArrayList<Tabicons>) {
        initTabs(tabs)
        selectPosition = position
        getChildAt(position).findViewById<View>(R.id.bottom_tab_text)?.isSelected = true
        getChildAt(position).findViewById<TextView>(R.id.bottom_tab_text)?.setTextColor(
            context.resources.getColor(
                R.color.app_color
            )
        )
        // The icon is loaded only when path is non-null. The context must be an Activity, or the
        // cast throws.
        tabs[position].path?.let {
            ImageLoader.loadImage(
                context as Activity, getChildAt(position).findViewById<ImageView>(R.id.bottom_tab_icon), it
            )
        }
    }


    private fun initTabs(tabicons: ArrayList<Tabicons>) {
        // This counter tracks the list index, so each entry styles the child at the same index.
        var position = 0
        tabicons.forEach {
            getChildAt(position).findViewById<TextView>(R.id.bottom_tab_text)?.setTextColor(
                context.resources.getColor(
                    R.color.c999999
                )
            )
            it.pathGray?.let { pathGray ->
                ImageLoader.loadImage(
                    context, getChildAt(position).findViewById<View>(R.id.bottom_tab_icon) as ImageView, pathGray
                )
            }
            position++
        }

    }


    /**
     * The adapter's getCount is read twice, and getView is called once per index in order, with
     * the tab bar as parent.
     */
    interface TabAdapter {
        fun getCount(): Int
        fun getView(position: Int, parent: ViewGroup): View
    }

}
