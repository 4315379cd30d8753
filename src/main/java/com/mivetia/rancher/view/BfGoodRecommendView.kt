/*
 * Shows a titled two-column grid of goods that a RecommendPresenter loads page by page. The host
 * calls bindData, which attaches this view and a fragment to the presenter, sets the goods type
 * and starts a refresh. Results come back through showGoods into the ShopAdapter. Scrolling to the
 * end asks the presenter for more, and reload starts again from page 1. The "more" button either
 * opens the shop type screen or posts an EventBus event, depending on HomeActivity's shop list
 * index.
 */
package com.mivetia.rancher.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.ShopDetailActivity
import com.mivetia.rancher.activity.ShopTypeActivity
import com.mivetia.rancher.adapter.ShopAdapter
import com.mivetia.rancher.bean.CommonListModel
import com.mivetia.rancher.bean.GoodsBean
import com.mivetia.rancher.utils.bindListData
import com.mivetia.rancher.widget.LoadMoreFooterView
import com.trello.rxlifecycle4.components.support.RxFragment

import kotlinx.android.synthetic.main.layout_bf_good_recommend.view.*

import org.greenrobot.eventbus.EventBus

import unnamed.BaseMvpView
import unnamed.RecommendContract
import unnamed.RecommendModelImpl
import unnamed.RecommendPresenter

/**
 *
 * @description    好物推荐和你喜欢
 *
 */
class BfGoodRecommendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMvpView<RecommendPresenter>(context, attrs, defStyleAttr), RecommendContract.RecommendView {

    override fun getLayoutId(): Int {
        return R.layout.layout_bf_good_recommend
    }

    /**
     * Created in setupViews, so it is null until then; every use goes through a safe call.
     */
    private var adapter: ShopAdapter? = null
    override fun createPresenter(): RecommendPresenter {
        return RecommendPresenter(RecommendModelImpl())
    }

    override fun initView() {
    }

    override fun setupViews() {
        // An index of -1 opens ShopTypeActivity directly; any other value posts the string
        // "switchShopType" on the default EventBus for a subscriber to act on.
        tv_look_more_goods?.setOnClickListener {
            if (HomeActivity.getShopListIndex() == -1) context?.startActivity(
                Intent(
                    context,
                    ShopTypeActivity::class.java
                )
            )
            else EventBus.getDefault().post("switchShopType")
        }
        adapter = ShopAdapter(R.layout.rv_item_shop)
        rv_goods?.layoutManager = GridLayoutManager(context, 2)
        // Empties any data the new adapter holds before the RecyclerView starts showing it.
        adapter?.data?.clear()
        rv_goods?.adapter = adapter

        // Paging is driven by the adapter: when the footer is reached it calls presenter.loadMore,
        // and the next page arrives through showGoods.
        adapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            presenter?.loadMore()
        }, rv_goods)
        adapter?.setLoadMoreView(LoadMoreFooterView())
        // Only taps on ll_shop_bg open the detail page. The adapter's data at that position must
        // be a GoodsBean.
        adapter?.setOnItemChildClickListener { mAdapter, view, position ->
            if (view.id == R.id.ll_shop_bg) {
                val intent = Intent(context, ShopDetailActivity::class.java)
                intent.putExtra("goodsId", (mAdapter.data[position] as GoodsBean).id)
                context?.startActivity(intent)
            }
        }
    }

    /**
     * Order matters: the view and fragment are attached before the type is set and the refresh is
     * started. goodsType 0 selects the first title string and any other value selects the second.
     */
    fun bindData(goodsType: Int, fragment: RxFragment?) {
        this.goodsType = goodsType
        tv_goods_tag?.text = if (goodsType == 0) "好物推荐" else "猜你喜欢"
        presenter?.attachView(this, fragment)
        presenter?.setGoodsType(goodsType)
        presenter?.refresh()
    }

    private var goodsType = 0

    /**
     * Resets the presenter to page 1 before refreshing, so later loadMore calls continue from the
     * first page.
     */
    fun reload() {
        presenter?.loadPage(1)
        presenter?.refresh()
    }

    /**
     * Hands the page to the shared bindListData helper, passing 30 as totalCount.
     */
    override fun showGoods(model: CommonListModel<GoodsBean>?) {
        adapter?.bindListData(context, model, totalCount = 30)
    }

    override fun showLoadError() {
    }
}
