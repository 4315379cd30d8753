/*
 * Builds a message dialog fluently: it shows itself in its init block, and each setter writes a
 * title, HTML-converted content or a button label and ClickListener into the layout, then returns
 * this. initView does nothing, so all content comes from those setters.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.utils.HtmlHelper

class PromptDialog(context: Context) : BaseDialog(context) {
    /**
     * Being a fun interface, it accepts a Kotlin lambda wherever a ClickListener is expected.
     */
    fun interface ClickListener {
        fun onClick()
    }

    fun setTitle(titleStr: String): PromptDialog {
        findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title).text = titleStr
        return this
    }

    fun setTitleBold(titleStr: String, isBold: Boolean): PromptDialog {
        findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title).text = titleStr
        // Bold is only ever applied, never cleared, so passing false keeps whatever typeface the
        // title already has.
        if (isBold) findViewById<TextView>(R.id.title).typeface = Typeface.DEFAULT_BOLD
        return this
    }

    fun setContent(content: String): PromptDialog {
        findViewById<TextView>(R.id.content).text = HtmlHelper.instance.fromHtml(content)
        return this
    }

    fun setRightButton(rightText: String, rightListener: ClickListener): PromptDialog {
        findViewById<TextView>(R.id.right).text = rightText
        // The click only calls the listener and does not dismiss the dialog; the listener must do
        // that if wanted.
        findViewById<TextView>(R.id.right).setOnClickListener { v -> rightListener.onClick() }
        return this
    }

    fun setLeftButton(leftText: String, leftListener: ClickListener): PromptDialog {
        // Only this setter makes the left button and its divider visible; the right button setter
        // changes no visibility.
        findViewById<TextView>(R.id.left).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dialog_line).visibility = View.VISIBLE
        findViewById<TextView>(R.id.left).text = leftText
        findViewById<TextView>(R.id.left).setOnClickListener { v -> leftListener.onClick() }
        return this
    }

    override fun getLayoutId() = R.layout.dialog_prompt_layout

    override fun initView() {

    }

    init {
        // Showing here means the setters run on a dialog that is already on screen, so their
        // changes appear as they are called.
        show()
    }
}
