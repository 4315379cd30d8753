/*
 * Delegates taps to the listener and changes nothing in the draw state except the underline. The
 * TextView also needs LinkMovementMethod for taps to reach onClick.
 */
package unnamed

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link span inside a text: a tap runs the listener; the text keeps its colour, without underline.
 */
class ClickableLinkSpan(private val listener: View.OnClickListener) : ClickableSpan() {
    override fun onClick(widget: View) {
        listener.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
