/*
 * Shows an app-exception dialog that consumes the Back and Home keys so they cannot close it. It
 * reports the user's choice to the optional callback as an integer: 1 for tv_service_tel and 0 for
 * the right button. Neither button dismisses the dialog itself, so the callback decides what
 * happens next.
 */
package unnamed

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.mivetia.rancher.R

@Suppress("UNUSED_PARAMETER")
class ExceptionDialog(private val activity: Activity, private val callback: CallDialogListener?) : BaseDialog(activity),
    View.OnKeyListener {

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Returning true consumes the key, so Back does not close the dialog.
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun getLayoutId() = R.layout.dialog_app_exception_layout

    override fun initView() {
        findViewById<TextView>(R.id.tv_service_tel).setOnClickListener {
            callback?.onResult(1)
        }

        findViewById<TextView>(R.id.right).setOnClickListener {
            callback?.onResult(0)
        }
    }

    /**
     * Applies the same key rule as onKeyDown to any view this listener is attached to.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
    }
}
