package unnamed

import com.trello.rxlifecycle4.components.support.RxDialogFragment

/**
 * Base of the bottom-sheet dialog fragments, which host GoodsRequest's calls (RxHelper binds no
 * lifecycle for a dialog fragment).
 */
open class BaseView : RxDialogFragment()
