/*
 * Sets the content view in the base initializer and defers initView to onCreate, which Dialog
 * calls on the first show.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.mivetia.rancher.R

/**
 * Base of the app's dialogs. The layout of getLayoutId() is set on construction, so a subclass's
 * setters may reach its views before show(); initView() runs once, on the first show, after the
 * subclass's own properties are set.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.BfCommonDialog) {

    init {
        // getLayoutId runs here, before the subclass's own properties are initialised, so it must
        // return a constant and must not read a subclass field.
        setContentView(getLayoutId())
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }
}
