/*
 * Keeps the page and the list type between calls and turns each loaded page into a showGoods or
 * showLoadError call on the attached view. refresh and loadMore change the page and then call
 * loadData. loadData uses fetchRecommend for page 1 or below, which also sets the model's
 * category, and fetchMoreRecommend for later pages. With no view attached, replies lead to
 * nothing.
 */
package unnamed

import com.mivetia.rancher.bean.BfRecommendList
import com.mivetia.rancher.bean.CommonListModel
import com.mivetia.rancher.http.BaseObserver
import com.mivetia.rancher.http.RxHelper
import com.trello.rxlifecycle4.components.support.RxFragment

/**
 * Loads the recommend goods page by page for one RecommendView: goodsType picks the list
 * (0 recommended, else may-like), page the page loaded next.
 */
class RecommendPresenter(private val model: RecommendContract.RecommendModel) : BasePresenter() {
    private var view: RecommendContract.RecommendView? = null
    private var fragment: RxFragment? = null
    private var page = 1
    private var goodsType = 0

    /**
     * The fragment, when given, binds the requests to its lifecycle.
     */
    fun attachView(view: RecommendContract.RecommendView, fragment: RxFragment?) {
        this.view = view
        this.fragment = fragment
    }

    fun setGoodsType(goodsType: Int) {
        this.goodsType = goodsType
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun loadPage(page: Int) {
        this.page = page
    }

    /**
     * Moves the page on by step.
     */
    fun setPageIndex(step: Int) {
        page += step
    }

    fun refresh() {
        page = 1
        loadData()
    }

    fun loadMore() {
        page++
        loadData()
    }

    fun loadData() {
        // The page is captured before the request, so the reply is labelled with the page it asked
        // for even if page changes before it arrives. For example, loadMore from page 2 loads page
        // 3 and reports page 3.
        val loadedPage = page
        val source = if (loadedPage <= 1) model.fetchRecommend(goodsType) else model.fetchMoreRecommend(loadedPage)
        RxHelper.operate(fragment, source).subscribe(object : BaseObserver<BfRecommendList>() {
            override fun onSuccess(data: BfRecommendList?) {
                view?.showGoods(CommonListModel(data?.hasNextPage, data?.goods, loadedPage))
            }

            override fun onFailure(code: String?, message: String?) {
                super.onFailure(code, message)
                view?.showLoadError()
            }

            override fun onFailure(message: Throwable?) {
                view?.showLoadError()
            }
        })
    }
}
