/*
 * Orders HomeDataSort items in ascending order of their sort field, using a private helper.
 */
package com.mivetia.rancher.fragment

import com.mivetia.rancher.bean.HomeDataSort

internal object SortComparator : Comparator<HomeDataSort> {
    override fun compare(o1: HomeDataSort, o2: HomeDataSort): Int {
        return compareSorts(o1,o2)
    }
}


private fun compareSorts(o1: HomeDataSort, o2: HomeDataSort): Int {
    // Both sort values must be non-null, or this throws NullPointerException.
    return o1.sort!!.compareTo(o2.sort!!)
}
