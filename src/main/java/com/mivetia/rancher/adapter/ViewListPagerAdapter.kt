/*
 * Serves a fixed list of prebuilt views as pager pages. Each view is added on instantiation,
 * returned as its own page key, matched by identity, and removed again on destroy.
 */
package com.mivetia.rancher.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class ViewListPagerAdapter (private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int {
        return views.size
    }

    override fun isViewFromObject(view: View, page: Any): Boolean {
        return view === page
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(views[position])
    }
}
