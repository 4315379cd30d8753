/*
 * Builds GradientDrawable backgrounds for views from color and dimension resource ids, and toggles
 * view visibility. Resources are resolved through the application context. A missing context
 * yields black for colors and zero for dimensions, so backgrounds still build, but with no radius
 * or stroke. The three setSelfBackground overloads produce a solid fill with a stroke, a solid
 * fill with selectable corners, or a two-color gradient with selectable corners.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import com.mivetia.rancher.App

fun getColor(@ColorRes color: Int): Int {
    // The return inside the argument exits getColor early with black when no app context exists.
    return androidx.core.content.ContextCompat.getColor(
        App.getAppContext() ?: return Color.BLACK,
        color
    )
}

fun getDimension(@DimenRes dimension: Int): Int {
    // getDimensionPixelSize converts the resource to whole pixels, so a fractional dimension is
    // not passed through as is.
    return (App.getAppContext()?.resources?.getDimensionPixelSize(dimension) ?: 0)
}

fun View.setSelfBackground(@ColorRes background: Int, @DimenRes radius: Int, @ColorRes strokeColor: Int, @DimenRes strokeWidth:Int) {
    // All four corners share one radius, and the stroke is drawn with the given width and color
    // around the filled shape.
    val drawable = GradientDrawable()
    //设置圆角
    drawable.cornerRadius = getDimension(radius).toFloat()
    //设置颜色（内部）
    drawable.setColor(getColor(background))
    //设置边框
    drawable.setStroke(getDimension(strokeWidth), getColor(strokeColor))
    this.background = drawable
}

fun View.setSelfBackground(
    @ColorRes color: Int, @DimenRes radius: Int,
    topleft: Boolean = true, topright: Boolean = true,
    bottomright: Boolean = true, bottomleft: Boolean = true
) {
    val dimensionPixelSize = getDimension(radius).toFloat()
    // cornerRadii takes eight values, an x and y radius per corner, in the order top-left,
    // top-right, bottom-right, bottom-left. Each flag sets both values to the radius or 0. For
    // example, only topleft with an 8px radius gives 8,8,0,0,0,0,0,0.
    val drawable = GradientDrawable()
    //设置圆角(四个圆角长度)
    drawable.cornerRadii = floatArrayOf(
        //左上
        if (topleft) dimensionPixelSize else 0f, if (topleft) dimensionPixelSize else 0f,
        //右上
        if (topright) dimensionPixelSize else 0f, if (topright) dimensionPixelSize else 0f,
        //右下
        if (bottomright) dimensionPixelSize else 0f, if (bottomright) dimensionPixelSize else 0f,
        //左下
        if (bottomleft) dimensionPixelSize else 0f, if (bottomleft) dimensionPixelSize else 0f
    )
    //设置颜色（内部）
    drawable.setColor(getColor(color))
    this.background = drawable
}

fun View.setSelfBackground(
    @ColorRes startColor: Int, @ColorRes endColor: Int, @DimenRes radius: Int,
    topleft: Boolean = true, topright: Boolean = true,
    bottomright: Boolean = true, bottomleft: Boolean = true,
    orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT
) {
    // The gradient runs from startColor to endColor along orientation, left to right by default,
    // using the same per-corner radius rule as the solid overload.
    val drawable = GradientDrawable()
    val dimensionPixelSize = getDimension(radius).toFloat()
    //设置圆角(四个圆角长度)
    drawable.cornerRadii = floatArrayOf(
        //左上
        if (topleft) dimensionPixelSize else 0f, if (topleft) dimensionPixelSize else 0f,
        //右上
        if (topright) dimensionPixelSize else 0f, if (topright) dimensionPixelSize else 0f,
        //右下
        if (bottomright) dimensionPixelSize else 0f, if (bottomright) dimensionPixelSize else 0f,
        //左下
        if (bottomleft) dimensionPixelSize else 0f, if (bottomleft) dimensionPixelSize else 0f
    )
    //设置颜色（内部）
    drawable.colors = intArrayOf(getColor(startColor), getColor(endColor))
    //渐变色方向
    drawable.orientation = orientation
    this.background = drawable
}

fun TextView.setVisibilityWithText(text: CharSequence?) {
    // Null or empty text hides the view and leaves its old text untouched; otherwise the view is
    // shown with the new text.
    if (text.isNullOrEmpty()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
    }
}

/**
 * Hidden views use GONE rather than INVISIBLE, so they take no layout space.
 */
fun View.setViewVisibility(visible: Boolean) {
    if (visible) {
        this.visibility = View.VISIBLE
    } else {
        this.visibility = View.GONE
    }
}
