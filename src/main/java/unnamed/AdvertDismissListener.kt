/*
 * Clears HomeActivity.isRefreshing whenever a popup it is attached to is dismissed.
 */
package unnamed

import android.widget.PopupWindow
import com.mivetia.rancher.activity.HomeActivity

object AdvertDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        HomeActivity.isRefreshing = false
    }
}
