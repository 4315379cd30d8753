/*
 * Wires the layout's three choices to one handler. dismiss runs before onClick, so the dialog is
 * already closing when the handler sees the tapped view.
 */
package unnamed

import android.content.Context
import android.view.View
import com.mivetia.rancher.R

/**
 * Camera / album / cancel choice for a web page's file input; a tap closes the dialog and hands
 * the tapped view (tv_camera, tv_photo or cancel) to onClick.
 */
class PhotoPickDialog(context: Context, private val onClick: (View) -> Unit) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.dialog_photo_pick

    override fun initView() {
        for (id in intArrayOf(R.id.tv_camera, R.id.tv_photo, R.id.cancel)) {
            findViewById<View>(id).setOnClickListener {
                dismiss()
                onClick(it)
            }
        }
    }
}
