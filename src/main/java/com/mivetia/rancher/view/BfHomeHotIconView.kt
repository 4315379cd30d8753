/*
 * Lays out hot icons in a single row of a grid, one column per icon, with side margins added after
 * the first layout. Each setData call builds a new GridLayoutManager and HomeHorizontalRecAdapter
 * from the list. A tap passes the icon's key and link to WebJumpUtils.openJumpUrl, with empty
 * strings for missing values.
 */
package com.mivetia.rancher.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivetia.rancher.R
import com.mivetia.rancher.adapter.HomeHorizontalRecAdapter
import com.mivetia.rancher.bean.Icons
import com.mivetia.rancher.utils.WebJumpUtils

import unnamed.getDimension

class BfHomeHotIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The listener removes itself, so the margins are set once, on the first global layout.
        this.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val lp = layoutParams as? MarginLayoutParams
                lp?.let {
                    it.setMargins(getDimension(R.dimen.dimen_13), 0, getDimension(R.dimen.dimen_13), 0)
                    layoutParams = it
                }
                viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * A null list changes nothing, so the previous layout manager and adapter stay in place.
     */
    fun setData(iconList: ArrayList<Icons>?) {
        iconList?.let {
            // GridLayoutManager requires a span count of at least 1, so an empty list gets one.
            layoutManager = GridLayoutManager(context, maxOf(it.size, 1))
            val adapter = HomeHorizontalRecAdapter(R.layout.item_home_layout, it)
            adapter.setOnItemClickListener { _, _, position ->
                val item = iconList[position]
                WebJumpUtils.openJumpUrl(context, item.key ?: "", item.link ?: "")
            }
            setAdapter(adapter)
        }
    }
}
