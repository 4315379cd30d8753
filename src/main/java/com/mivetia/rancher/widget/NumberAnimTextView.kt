/*
 * Each setNumberString call cancels the running animator before it starts a new one, so rapid
 * updates never leave two animators writing the text.
 */
package com.mivetia.rancher.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A TextView that counts a number up from 0 to the value given to setNumberString, keeping the
 * value's decimals ("12.30" counts 0.00 .. 12.30) and ending on the exact string. Text that is not
 * a number is shown as it is.
 */
class NumberAnimTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var animator: ValueAnimator? = null

    fun setNumberString(number: String?) {
        animator?.cancel()
        // toBigDecimalOrNull gives null for null input and for text that is not a number; such
        // text is set as it is, with no animation.
        val end = number?.toBigDecimalOrNull()
        if (end == null) {
            text = number
            return
        }
        // A BigDecimal scale can be negative, as with 1E+3; coercing it to 0 shows such values
        // with no decimals.
        val scale = end.scale().coerceAtLeast(0)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000
            addUpdateListener {
                val fraction = it.animatedValue as Float
                text = if (fraction >= 1f) number
                else end.multiply(BigDecimal(fraction.toDouble())).setScale(scale, RoundingMode.DOWN).toPlainString()
            }
            start()
        }
    }
}
