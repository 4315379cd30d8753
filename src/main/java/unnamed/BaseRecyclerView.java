/*
 * Calls getPresenter from the constructor, before subclass fields are initialised, so it must
 * build its presenter without relying on them. Only the three-argument constructor is declared
 * here, so a subclass that is inflated from XML needs its own two-argument constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that loads its content through a presenter: the presenter is made on construction and
 * kept in {@link #presenter}; initView and initData run once the view has been inflated, after
 * the subclass's own properties are set.
 */
public abstract class BaseRecyclerView extends RecyclerView {
    protected BasePresenter presenter;

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        presenter = getPresenter();
    }

    public abstract BasePresenter getPresenter();

    protected void initView() {
    }

    protected void initData() {
    }

    /**
     * Runs only after XML inflation, so initView and initData are never called for a list created
     * in code.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initData();
    }
}
