/*
 * Adds a ViewPager page-change listener configured by a PageCallbacks block. Scroll and selection
 * events forward only the page position to the matching callback and skip unset ones.
 */
package unnamed

import androidx.viewpager.widget.ViewPager

fun ViewPager.setPageListener(block: PageCallbacks.() -> Unit) {
    val callbacks = PageCallbacks().apply(block)
    this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            callbacks.onPageScrolled?.invoke(position)
        }

        override fun onPageSelected(position: Int) {
            callbacks.onPageSelected?.invoke(position)
        }
    })
}
