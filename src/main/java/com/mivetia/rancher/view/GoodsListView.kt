/*
 * Base for a two-column goods grid that fetches its pages through a RecommendPresenter built once,
 * on demand. Callers start it with loadGoods, which attaches this view and a fragment to the
 * presenter before asking for data. Results come back through showGoods and reach the adapter by
 * way of bindListData. Reaching the footer asks the presenter to load more, and tapping an item's
 * ll_shop_bg child opens the shop detail screen for that item.
 */
package com.mivetia.rancher.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.ShopDetailActivity
import com.mivetia.rancher.adapter.ShopAdapter
import com.mivetia.rancher.bean.CommonListModel
import com.mivetia.rancher.bean.GoodsBean
import com.mivetia.rancher.utils.bindListData
import com.mivetia.rancher.widget.LoadMoreFooterView
import com.trello.rxlifecycle4.components.support.RxFragment
import unnamed.BasePresenter
import unnamed.BaseRecyclerView
import unnamed.RecommendContract
import unnamed.RecommendModelImpl
import unnamed.RecommendPresenter
import java.util.HashMap

abstract class GoodsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseRecyclerView(context, attrs, defStyleAttr), RecommendContract.RecommendView {

    var goodAdapter: ShopAdapter? = null
    private var page = 0

    private var recommendPresenter: RecommendPresenter? = null

    /**
     * This returns what createPresenter built on the first call, the same one every time. The code
     * below casts it to RecommendPresenter.
     */
    override fun getPresenter(): BasePresenter = recommendPresenter ?: createPresenter().also { recommendPresenter = it }

    /**
     * Subclasses may override this to supply a different presenter; it runs only on the first
     * getPresenter call.
     */
    protected open fun createPresenter(): RecommendPresenter {
        return RecommendPresenter(RecommendModelImpl())
    }

    override fun initView() {
        goodAdapter = ShopAdapter(R.layout.rv_item_shop)
        layoutManager = GridLayoutManager(context, 2)
        goodAdapter?.data?.clear()
        setAdapter(goodAdapter)
        // This view is itself the list the footer attaches to.
        goodAdapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            (presenter as RecommendPresenter?)?.loadMore()
        }, this)
        goodAdapter?.setLoadMoreView(LoadMoreFooterView())
        goodAdapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener{ adapter, view, position ->
            if (view.id == R.id.ll_shop_bg) {
                val intent = Intent(context, ShopDetailActivity::class.java)
                // Each item is read as a GoodsBean, and its id is sent under the goodsId extra.
                intent.putExtra("goodsId", (adapter.data[position] as GoodsBean).id)
                context?.startActivity(intent)
            }
        })
    }

    override fun initData() {
    }

    override fun showLoadError() {
    }

    /**
     * The model, null or not, goes straight to bindListData together with this view's context.
     */
    override fun showGoods(model: CommonListModel<GoodsBean>?) {
        Log.d("List", "请求成功，页数:${model?.page}")
        goodAdapter?.let {
            it.bindListData(context, model)
        }
    }

    open fun loadGoods(page: Int, fragment: RxFragment?) {
        // The page is kept here and also set on the presenter; attachView runs first so the
        // presenter holds this view and the fragment before loadData starts.
        this@GoodsListView.page = page
        (presenter as RecommendPresenter?)?.attachView(this@GoodsListView, fragment)
        (presenter as RecommendPresenter?)?.setPage(page)
        (presenter as RecommendPresenter?)?.loadData()
    }

    fun loadNextPage() {
        (presenter as RecommendPresenter?)?.setPageIndex(1)
        (presenter as RecommendPresenter?)?.loadData()
    }

    //缓存findViewById的结果
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Creates the map on first use and caches each lookup; a null result is looked up again on the
     * next call.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.set(id, view)
        }
        return view
    }

}
