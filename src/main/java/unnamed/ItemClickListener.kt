/*
 * Callback contract for a list item's tap and long press, each given the tapped view and its
 * position.
 */
package unnamed

import android.view.View

interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
    fun onItemLongClick(view: View, position: Int)
}
