package unnamed

import com.trello.rxlifecycle4.components.support.RxDialogFragment

/**
 * The dialog hosts of GoodsRequest's calls (RequestOwner is the same class).
 */
open class LifecycleFragment : RxDialogFragment()

typealias RequestOwner = LifecycleFragment
