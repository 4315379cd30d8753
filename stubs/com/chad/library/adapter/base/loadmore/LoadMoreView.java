// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here; the served 3.x
// is another API): the footer row a BaseQuickAdapter shows below its rows while load-more is on. A
// subclass names its layout and, inside it, the view shown while loading and the view shown once
// the list has ended (and, if it has one, the view shown after a failed request).
package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    /** Idle: the next bind of the last row asks for more. */
    public static final int STATUS_DEFAULT = 1;
    /** A request for more is running. */
    public static final int STATUS_LOADING = 2;
    /** The request for more failed: tapping the footer asks again. */
    public static final int STATUS_FAIL = 3;
    /** No more pages. */
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;
    private boolean loadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /** true: once ended, the footer row is removed instead of showing the end view. */
    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.loadMoreEndGone = loadMoreEndGone;
    }

    public final boolean isLoadEndGone() {
        return loadMoreEndGone;
    }

    /** Shows the loading view, the fail view after a failed request, or the end view once the list has ended. */
    public void convert(BaseViewHolder holder) {
        boolean ended = loadMoreStatus == STATUS_END;
        boolean failed = loadMoreStatus == STATUS_FAIL;
        // In STATUS_DEFAULT this stub also shows the loading view. BRVAH 2.x hides all three
        // footer views until a request starts.
        show(holder, getLoadingViewId(), !ended && !failed);
        show(holder, getLoadFailViewId(), failed);
        show(holder, getLoadEndViewId(), ended && !loadMoreEndGone);
    }

    /** Builds the footer row; by default inflates {@link #getLayoutId()}. */
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    private static void show(BaseViewHolder holder, int viewId, boolean visible) {
        View view = holder.getView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadEndViewId();

    /** The view shown after a failed request; 0: none. */
    protected int getLoadFailViewId() {
        return 0;
    }
}
