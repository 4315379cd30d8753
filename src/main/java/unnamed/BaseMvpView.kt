/*
 * Inflates the layout and creates the presenter in the base initializer, before subclass
 * properties are initialised, so getLayoutId and createPresenter must not depend on those
 * properties.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * A view that lays out getLayoutId() inside itself and loads its content through a presenter.
 * The presenter is made on construction; initView and setupViews run once the view has been
 * inflated, after the subclass's own properties are set.
 */
abstract class BaseMvpView<P : BasePresenter> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var presenter: P? = null

    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        presenter = createPresenter()
    }

    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): P

    abstract fun initView()

    abstract fun setupViews()

    /**
     * The inflater calls onFinishInflate only when this view is itself inflated from XML; a view
     * built in code never receives it, so initView and setupViews do not run there.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
        setupViews()
    }
}
