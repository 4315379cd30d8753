// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry here; the served 3.x
// is another API): a RecyclerView.Adapter that binds rows through convert(holder, item), with
// item / child click listeners, a header row, an empty view and a load-more footer.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /** View types of the rows the adapter adds around the data rows. */
    public static final int HEADER_VIEW = 0x10000111;
    public static final int LOADING_VIEW = 0x10000222;
    public static final int EMPTY_VIEW = 0x10000555;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private LinearLayout mHeaderLayout;
    private FrameLayout mEmptyLayout;
    private RecyclerView mRecyclerView;
    private Class<?> holderClass;

    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private boolean mLoadMoreEnable = false;
    private LoadMoreView mLoadMoreView = new DefaultLoadMoreView();

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** Binds one data row. */
    protected abstract void convert(K helper, T item);

    // ---------------------------------------------------------------- data

    public List<T> getData() {
        return mData;
    }

    /** The item at a data position (headers not counted), or null outside the list. */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public void addData(T data) {
        int before = getItemCount();
        boolean emptyBefore = getEmptyViewCount() == 1;
        mData.add(data);
        notifyInserted(before, emptyBefore, mData.size() - 1 + getHeaderLayoutCount(), 1);
    }

    public void addData(int position, T data) {
        int before = getItemCount();
        boolean emptyBefore = getEmptyViewCount() == 1;
        mData.add(position, data);
        notifyInserted(before, emptyBefore, position + getHeaderLayoutCount(), 1);
    }

    public void addData(Collection<? extends T> newData) {
        int before = getItemCount();
        boolean emptyBefore = getEmptyViewCount() == 1;
        mData.addAll(newData);
        if (mData.size() == newData.size()) {
            // callers clear getData() themselves before adding a fresh list: redraw it all
            notifyDataSetChanged();
            return;
        }
        notifyInserted(before, emptyBefore, mData.size() - newData.size() + getHeaderLayoutCount(), newData.size());
    }

    /** Removes the item at a data position (headers not counted). */
    public void remove(int position) {
        int before = getItemCount();
        boolean emptyBefore = getEmptyViewCount() == 1;
        mData.remove(position);
        int internal = position + getHeaderLayoutCount();
        if (getItemCount() != before - 1 || emptyBefore != (getEmptyViewCount() == 1)) {
            notifyDataSetChanged();
            return;
        }
        notifyItemRemoved(internal);
        // rows below move up: rebind them so position-dependent binding stays right
        notifyItemRangeChanged(internal, mData.size() - position);
    }

    private void notifyInserted(int countBefore, boolean emptyBefore, int start, int count) {
        if (getItemCount() != countBefore + count || emptyBefore != (getEmptyViewCount() == 1)
                || mData.size() == count) {
            // the empty view or the load-more footer came or went as well; or, as BRVAH does
            // (compatibilityDataSizeChanged), the rows added are all the data now (the list may
            // have been cleared through getData() without a notice): the whole list is announced
            notifyDataSetChanged();
        } else if (count > 0) {
            notifyItemRangeInserted(start, count);
        }
    }

    // ---------------------------------------------------------------- listeners

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public final OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    // ---------------------------------------------------------------- header / empty view

    /** All header views sit, one under the other, in a single row above the data rows. */
    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        if (mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    /** Shown in place of the data rows (under the header row) while the data list is empty. */
    public void setEmptyView(View emptyView) {
        int before = getEmptyViewCount();
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams own = emptyView.getLayoutParams();
            if (own != null) {
                params.width = own.width;
                params.height = own.height;
            }
            mEmptyLayout.setLayoutParams(params);
        }
        mEmptyLayout.removeAllViews();
        mEmptyLayout.addView(emptyView);
        if (before != getEmptyViewCount()) {
            notifyDataSetChanged();
        }
    }

    public View getEmptyView() {
        return mEmptyLayout;
    }

    /** 1 while the empty view is showing (an empty view is set and there is no data), else 0. */
    public int getEmptyViewCount() {
        if (mEmptyLayout == null || mEmptyLayout.getChildCount() == 0 || !mData.isEmpty()) {
            return 0;
        }
        return 1;
    }

    // ---------------------------------------------------------------- load more

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        int before = getLoadMoreViewCount();
        int statusBefore = mLoadMoreView.getLoadMoreStatus();
        mRequestLoadMoreListener = listener;
        mLoadMoreEnable = true;
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyLoadMoreChange(before, statusBefore);
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        setOnLoadMoreListener(listener);
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
    }

    public void setEnableLoadMore(boolean enable) {
        int before = getLoadMoreViewCount();
        int statusBefore = mLoadMoreView.getLoadMoreStatus();
        mLoadMoreEnable = enable;
        notifyLoadMoreChange(before, statusBefore);
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        loadMoreView.setLoadMoreStatus(mLoadMoreView.getLoadMoreStatus());
        mLoadMoreView = loadMoreView;
        if (getLoadMoreViewCount() == 1) {
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    /** The request for more finished and more may follow: the next bind of the last row asks again. */
    public void loadMoreComplete() {
        int before = getLoadMoreViewCount();
        int statusBefore = mLoadMoreView.getLoadMoreStatus();
        // BRVAH 2.x always rebinds the footer here. This stub rebinds it only when the END state
        // comes or goes, so a footer still on screen after loading to DEFAULT asks for more only
        // once it is bound again.
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyLoadMoreChange(before, statusBefore);
    }

    /** The request for more failed: stops asking and shows the fail view until the footer is tapped. */
    public void loadMoreFail() {
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_FAIL);
        if (getLoadMoreViewCount() == 1) {
            notifyItemChanged(getLoadMoreViewPosition());
        }
    }

    /** No more pages: stops asking and shows the end view. */
    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more pages: stops asking; gone = true removes the footer instead of showing the end view. */
    public void loadMoreEnd(boolean gone) {
        int before = getLoadMoreViewCount();
        int statusBefore = mLoadMoreView.getLoadMoreStatus();
        mLoadMoreView.setLoadMoreEndGone(gone);
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
        notifyLoadMoreChange(before, statusBefore);
    }

    private int getLoadMoreViewCount() {
        if (mRequestLoadMoreListener == null || !mLoadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_END && mLoadMoreView.isLoadEndGone()) {
            return 0;
        }
        return 1;
    }

    private int getLoadMoreViewPosition() {
        return getHeaderLayoutCount() + mData.size();
    }

    private void notifyLoadMoreChange(int countBefore, int statusBefore) {
        int count = getLoadMoreViewCount();
        int position = getLoadMoreViewPosition();
        if (countBefore == 1 && count == 0) {
            notifyItemRemoved(position);
        } else if (countBefore == 0 && count == 1) {
            notifyItemInserted(position);
        } else if (count == 1 && (statusBefore == LoadMoreView.STATUS_END) != (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_END)) {
            notifyItemChanged(position);
        }
    }

    /** Binding the last data row or the footer asks the listener for more, once per page. */
    private void autoLoadMore(int position) {
        // Here binding the last data row or the footer starts a request. In BRVAH 2.x, with its
        // default pre-load number of 1, only the footer's bind does.
        if (getLoadMoreViewCount() == 0 || position < getItemCount() - 2) {
            return;
        }
        if (mLoadMoreView.getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT) {
            return;
        }
        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        final RequestLoadMoreListener listener = mRequestLoadMoreListener;
        // posted: the listener may change the data, which RecyclerView forbids during a bind
        MAIN.post(() -> {
            if (listener == mRequestLoadMoreListener
                    && mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_LOADING) {
                listener.onLoadMoreRequested();
            }
        });
    }

    // ---------------------------------------------------------------- RecyclerView

    /** Sets this adapter on the list and remembers the list for getViewByPosition. */
    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    /** A child view of the row at a layout position, or null if that row is not laid out. */
    public View getViewByPosition(int position, int viewId) {
        if (mRecyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(position);
        if (!(holder instanceof BaseViewHolder)) {
            return null;
        }
        return ((BaseViewHolder) holder).getView(viewId);
    }

    @Override
    public int getItemCount() {
        // While the empty view shows, this stub keeps the header row above it; BRVAH 2.x drops the
        // header then unless setHeaderAndEmpty(true) was called.
        if (getEmptyViewCount() == 1) {
            return getHeaderLayoutCount() + 1;
        }
        return getHeaderLayoutCount() + mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        if (getEmptyViewCount() == 1) {
            return EMPTY_VIEW;
        }
        int index = position - headers;
        if (index < mData.size()) {
            return getDefItemViewType(index);
        }
        return LOADING_VIEW;
    }

    /** View type of a data row (data position); 0 unless a subclass says otherwise. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (parent instanceof RecyclerView) {
            installFullSpans((RecyclerView) parent);
        }
        K holder;
        switch (viewType) {
            case HEADER_VIEW:
                holder = createBaseViewHolder(detach(mHeaderLayout));
                break;
            case EMPTY_VIEW:
                holder = createBaseViewHolder(detach(mEmptyLayout));
                break;
            case LOADING_VIEW:
                holder = createBaseViewHolder(mLoadMoreView.createView(parent));
                // after a failed request, a tap on the footer asks again (its next bind)
                holder.itemView.setOnClickListener(v -> {
                    if (mLoadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                        mLoadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                        notifyItemChanged(getLoadMoreViewPosition());
                    }
                });
                break;
            default:
                holder = onCreateDefViewHolder(parent, viewType);
                bindItemClick(holder);
        }
        holder.adapter = this;
        return holder;
    }

    private static View detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    private void bindItemClick(final K holder) {
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener == null) {
                return;
            }
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
        });
    }

    /** Creates the holder of a data row; by default inflates the layout given to the constructor. */
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(getItemView(mLayoutResId, parent));
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    /** Builds the subclass's holder type K (found from the generic superclass) around a row view. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        if (holderClass == null) {
            holderClass = findHolderClass();
        }
        if (holderClass != BaseViewHolder.class) {
            try {
                Constructor<?> constructor;
                if (holderClass.isMemberClass() && !java.lang.reflect.Modifier.isStatic(holderClass.getModifiers())) {
                    constructor = holderClass.getDeclaredConstructor(holderClass.getEnclosingClass(), View.class);
                    constructor.setAccessible(true);
                    return (K) constructor.newInstance(this, view);
                }
                constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + holderClass.getName() + "(View)", e);
            }
        }
        return (K) new BaseViewHolder(view);
    }

    private Class<?> findHolderClass() {
        for (Class<?> type = getClass(); type != null && type != BaseQuickAdapter.class; type = type.getSuperclass()) {
            Type superType = type.getGenericSuperclass();
            if (!(superType instanceof ParameterizedType)) {
                continue;
            }
            for (Type argument : ((ParameterizedType) superType).getActualTypeArguments()) {
                Type raw = argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument;
                if (raw instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) raw)) {
                    return (Class<?>) raw;
                }
            }
        }
        return BaseViewHolder.class;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        holder.adapter = this;
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                mLoadMoreView.convert(holder);
                break;
            default:
                convert(holder, getItem(position - getHeaderLayoutCount()));
        }
        autoLoadMore(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mContext == null) {
            mContext = recyclerView.getContext();
        }
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
        installFullSpans(recyclerView);
    }

    private boolean isFullRow(int viewType) {
        return viewType == HEADER_VIEW || viewType == EMPTY_VIEW || viewType == LOADING_VIEW;
    }

    /** In a grid, the header, empty and footer rows take the whole width. */
    private void installFullSpans(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) manager;
        GridLayoutManager.SpanSizeLookup current = grid.getSpanSizeLookup();
        if (current instanceof FullRowLookup) {
            if (((FullRowLookup) current).adapter == this) {
                return;
            }
            current = ((FullRowLookup) current).rows;
        }
        grid.setSpanSizeLookup(new FullRowLookup(this, grid, current));
    }

    private static final class FullRowLookup extends GridLayoutManager.SpanSizeLookup {
        final BaseQuickAdapter<?, ?> adapter;
        final GridLayoutManager grid;
        final GridLayoutManager.SpanSizeLookup rows;

        FullRowLookup(BaseQuickAdapter<?, ?> adapter, GridLayoutManager grid, GridLayoutManager.SpanSizeLookup rows) {
            this.adapter = adapter;
            this.grid = grid;
            this.rows = rows;
        }

        @Override
        public int getSpanSize(int position) {
            if (position < adapter.getItemCount() && adapter.isFullRow(adapter.getItemViewType(position))) {
                return grid.getSpanCount();
            }
            return rows.getSpanSize(position);
        }
    }

    /** Footer used until setLoadMoreView: a small spinner, a one-line fail note, then a one-line end note. */
    private static final class DefaultLoadMoreView extends LoadMoreView {
        private final int loadingId = View.generateViewId();
        private final int failId = View.generateViewId();
        private final int endId = View.generateViewId();

        @Override
        public View createView(ViewGroup parent) {
            Context context = parent.getContext();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            FrameLayout root = new FrameLayout(context);
            root.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.setPadding(0, padding, 0, padding);
            ProgressBar loading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            loading.setId(loadingId);
            root.addView(loading, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addNote(root, failId, "加载失败，请点我重试");
            addNote(root, endId, "没有更多了");
            return root;
        }

        /** A one-line grey note centred in the footer. */
        private static void addNote(FrameLayout root, int id, String text) {
            TextView note = new TextView(root.getContext());
            note.setId(id);
            note.setText(text);
            note.setTextColor(0xFF999999);
            note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            root.addView(note, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        @Override
        public int getLayoutId() {
            // Always 0 here, because createView builds this footer in code. The BRVAH 2.x adapter
            // inflates getLayoutId() for every footer, so a LoadMoreView there must name a real
            // layout.
            return 0;
        }

        @Override
        protected int getLoadingViewId() {
            return loadingId;
        }

        @Override
        protected int getLoadFailViewId() {
            return failId;
        }

        @Override
        protected int getLoadEndViewId() {
            return endId;
        }
    }
}
