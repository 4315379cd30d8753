/*
 * page is shared state: the refresh listener resets it to 1, the load-more listener advances it,
 * and setListData reads it to choose between replacing and appending the rows. A subclass must
 * therefore call setListData for the same page it was asked to load. pages starts at 1, so until
 * setPages is called every load-more request ends the list.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.utils.EmptyViewFactory

/**
 * A screen with a title bar over one paged, pull-to-refresh list. The subclass gives the layout
 * manager and adapter and loads the list's `page`: pulling down asks onRetry for page 1, reaching
 * the end asks onLoadMore for the next page until setPages' page count is reached; each loaded
 * page comes back through setListData.
 */
abstract class BaseListActivity : RefreshActivity() {
    lateinit var adapter: BaseQuickAdapter<*, *>

    var page = 1

    private var pages = 1

    override fun getLayoutId() = R.layout.activity_base_list

    abstract fun createLayoutManager(): RecyclerView.LayoutManager?

    abstract fun createAdapter(): BaseQuickAdapter<*, *>?

    abstract fun onRetry()

    abstract fun onLoadMore()

    override fun initView() {
        super.initView()
        // The !! makes initView throw NullPointerException if createAdapter returns null.
        adapter = createAdapter()!!
        val list = findCachedView(R.id.rv_list) as RecyclerView
        list.layoutManager = createLayoutManager()
        adapter.bindToRecyclerView(list)
        adapter.setOnItemChildClickListener { adapter, view, position -> onItemChildClick(adapter, view, position) }
        adapter.setOnLoadMoreListener({
            // E.g. with pages 3: at page 2 a load-more moves to page 3 and calls onLoadMore; at
            // page 3 it ends the list.
            if (page < pages) {
                page++
                onLoadMore()
            } else {
                adapter.loadMoreEnd()
            }
        }, list)
        (findCachedView(R.id.sr_refresh) as SwipeRefreshLayout).setOnRefreshListener {
            // Resetting page before onRetry makes the reply replace the rows rather than append to
            // them.
            page = 1
            onRetry()
        }
    }

    open fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    /**
     * Open so that a subclass can supply a cached lookup; the default searches the view hierarchy
     * on every call.
     */
    open fun findCachedView(id: Int): View? = findViewById(id)

    fun getItem(position: Int): Any? = adapter.getItem(position)

    fun setPages(pages: Int) {
        this.pages = pages
    }

    fun showEmptyView(iconRes: Int, text: String) {
        adapter.emptyView = EmptyViewFactory.createEmptyView(this, iconRes, text)
    }

    /**
     * Page 1 replaces the rows; a later page is added after them.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> setListData(list: List<T>) {
        val rows = adapter as BaseQuickAdapter<T, *>
        if (page == 1) {
            // The old rows are cleared and the change announced first, so addData inserts the new
            // page from position 0.
            rows.data.clear()
            rows.notifyDataSetChanged()
        }
        rows.addData(list)
        // loadMoreComplete lets the footer ask for another page and loadMoreEnd shows the no-more
        // footer, so setPages must be called before this for the right choice.
        if (page < pages) rows.loadMoreComplete() else rows.loadMoreEnd()
    }

    fun hideLoading() {
        // Ends dismissLoading's indicator and the pull-to-refresh spinner together, which suits
        // both a successful and a failed load.
        dismissLoading()
        (findCachedView(R.id.sr_refresh) as SwipeRefreshLayout).isRefreshing = false
    }
}
