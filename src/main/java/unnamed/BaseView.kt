package unnamed

/**
 * Base of the bottom-sheet dialog fragments; they host GoodsRequest's calls, so a request is
 * bound to the dialog's lifecycle.
 */
open class BaseView : LifecycleFragment()
