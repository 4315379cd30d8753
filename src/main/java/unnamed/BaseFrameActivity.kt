package unnamed

import com.trello.rxlifecycle4.LifecycleTransformer
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity

/**
 * The activity base: rxlifecycle's RxAppCompatActivity, with the transformer its subclasses bind
 * their requests with.
 */
abstract class BaseFrameActivity : RxAppCompatActivity() {
    fun <T> lifecycleTransformer(): LifecycleTransformer<T> = bindToLifecycle()
}
