/*
 * Holds optional page callbacks, which a receiver block sets and the ViewPager listener invokes.
 */
package unnamed

class PageCallbacks {
    var onPageScrolled: ((position: Int) -> Unit)? = null
        private set
    var onPageSelected: ((position: Int) -> Unit)? = null
        private set

    fun onPageSelected(method: (position: Int) -> Unit) {
        onPageSelected = method
    }
}
