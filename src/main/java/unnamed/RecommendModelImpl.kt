/*
 * Turns a category and a page into one of two goods requests. fetchRecommend stores the category
 * and returns page 1. fetchMoreRecommend reads that stored category, so it depends on an earlier
 * fetchRecommend call; before one, category 0 is used. Every request carries the stored user
 * token, data source and app name, read from SpUtil on each call, plus the app version and the
 * platform string.
 */
package unnamed

import com.mivetia.rancher.bean.BfRecommendList
import com.mivetia.rancher.http.BaseResponse
import com.mivetia.rancher.http.request.GoodsRequest
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.SpUtil
import io.reactivex.rxjava3.core.Observable

/**
 * The recommend lists from the goods api: category 0 is the recommended goods, any other category
 * the goods the user may like. fetchRecommend starts a category at its first page; later pages of
 * that category come from fetchMoreRecommend.
 */
class RecommendModelImpl : RecommendContract.RecommendModel {
    /**
     * Shared by both fetch methods; 0 selects the recommended list.
     */
    private var categoryId = 0

    override fun fetchRecommend(categoryId: Int): Observable<BaseResponse<BfRecommendList>> {
        this.categoryId = categoryId
        return fetchMoreRecommend(1)
    }

    @Suppress("UNCHECKED_CAST")
    override fun fetchMoreRecommend(page: Int): Observable<BaseResponse<BfRecommendList>> {
        val sp = SpUtil.getInstance()
        val token = sp.getString(SpUtil.keyUserToken)
        val dataSource = sp.getString(SpUtil.keyDatasource1)
        val appName = sp.getString(SpUtil.keyAppName)
        return if (categoryId == 0) {
            GoodsRequest.goodsAPi.listRecommendGoodsByPage(page, AppInfo.appVersion, token, "Android", dataSource, appName)
                    as Observable<BaseResponse<BfRecommendList>>
        } else {
            GoodsRequest.goodsAPi.listGoodsForLoveByPage(page, AppInfo.appVersion, token, "Android", dataSource, appName)
        }
    }
}
