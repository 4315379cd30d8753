package unnamed

import com.trello.rxlifecycle4.LifecycleTransformer
import com.trello.rxlifecycle4.components.support.RxFragment

/**
 * The fragment base: rxlifecycle's RxFragment, with the transformer its subclasses bind their
 * requests with.
 */
abstract class AbstractFragment : RxFragment() {
    fun <T> lifecycleTransformer(): LifecycleTransformer<T> = bindToLifecycle()
}
