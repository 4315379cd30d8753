/*
 * Catches only IndexOutOfBoundsException from LinearLayoutManager's layout pass; any other error
 * still propagates.
 */
package com.mivetia.rancher.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list layout that survives the adapter changing its rows between the change notice
 * and the layout pass (the "inconsistency detected" crash): such a pass is dropped, the next one
 * lays the rows out.
 */
class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // The trace goes to the log and the pass ends without laying out the remaining rows.
            e.printStackTrace()
        }
    }
}
