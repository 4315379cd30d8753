/*
 * Pairs a data source with a display for recommended goods. The model returns Rx streams for a
 * category's first results and for later pages by page number, and the view shows the goods list
 * or a load error.
 */
package unnamed

import com.mivetia.rancher.bean.BfRecommendList
import com.mivetia.rancher.bean.CommonListModel
import com.mivetia.rancher.bean.GoodsBean
import com.mivetia.rancher.http.BaseResponse
import io.reactivex.rxjava3.core.Observable

interface RecommendContract {

    interface RecommendModel {
        fun fetchRecommend(categoryId: Int): Observable<BaseResponse<BfRecommendList>>
        fun fetchMoreRecommend(page: Int): Observable<BaseResponse<BfRecommendList>>
    }

    interface RecommendView {
        fun showGoods(goods: CommonListModel<GoodsBean>?)
        fun showLoadError()
    }
}
