/*
 * Shows the shop tab: it loads the goods index into a MallRecommendListView and pops an
 * interstitial ad while this tab is the current one. initView wires pull-to-refresh and the list's
 * recommend callback to loadGoods, and initData copies the host's paramMap into params and starts
 * the first load. onHiddenChanged and onResume call showAd, and the paused flag keeps the
 * hidden-change path from showing an ad while the fragment is paused. Every path casts the host
 * activity to HomeActivity.
 */
package com.mivetia.rancher.fragment

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.bean.GoodsIndexBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.StatusBarHelper
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.view.MallRecommendListView
import unnamed.AdverHelper
import unnamed.AdvertPopup
import unnamed.BaseFragment

class ShopFragment() : BaseFragment() {

    /** The tab key is kept in the arguments, so a page the system recreates has it too. */
    constructor(adPosition: String) : this() {
        arguments = Bundle().apply { putString("adPosition", adPosition) }
    }

    /**
     * Read from the arguments on each access; a fragment made through the no-argument constructor
     * has no such key, so requireArguments or the !! throws here.
     */
    private val adPosition: String get() = requireArguments().getString("adPosition")!!

    private var params = HashMap<String, String>()
    private var adDialog: AdvertPopup? = null
    /**
     * Set true in onPause and false in onResume, after that call's own showAd.
     */
    private var paused: Boolean = false

    override fun initArguments(arguments: Bundle?) {
        super.initArguments(arguments)
        StatusBarHelper.setupStatusBar(activity!!)
    }

    override fun initView() {
        super.initView()
        (activity as HomeActivity).hideFloat()
        // One pull refreshes two things: the goods index via loadGoods and the recommend list's
        // next page.
        requireView().findViewById<SwipeRefreshLayout>(R.id.sr_refresh).setOnRefreshListener {
            loadGoods()
            //推荐好物列表
            view?.findViewById<MallRecommendListView>(R.id.mall_recommend)?.loadNextPage()
        }
        //推荐好物列表
        view?.findViewById<MallRecommendListView>(R.id.mall_recommend)
            ?.loadGoods(1, this)

        //推荐好物列表
        view?.findViewById<MallRecommendListView>(R.id.mall_recommend)
            ?.setOnMallRecommendListener(object : MallRecommendListView.MallRecommendListener {
                override fun onRecommendAction() {
                    loadGoods()
                }
            })
    }

    override fun initData() {
        super.initData()
        // A null or empty paramMap gives a fresh empty map; otherwise params refers to the
        // activity's own map object. Either way loadGoods runs once.
        if (null == (activity as HomeActivity).paramMap || (activity as HomeActivity).paramMap
                .isNullOrEmpty()
        ) {
            params = HashMap<String, String>()
            loadGoods()
        } else {
            params = (activity as HomeActivity).paramMap!!
            loadGoods()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shop_list
    }

    private fun loadGoods() {
        // The spinner is turned on here and off in both onNext and onError; the view?. calls do
        // nothing once the view is gone before the response arrives.
        view?.findViewById<SwipeRefreshLayout>(R.id.sr_refresh)?.isRefreshing = true
        HttpUtil.getData("goods/index", HashMap<String, String>(), GoodsIndexBean::class.java)
            .subscribe(object : HttpObserver<GoodsIndexBean>() {
                override fun onNext(datas: GoodsIndexBean) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.sr_refresh)?.isRefreshing = false
                    view?.findViewById<MallRecommendListView>(R.id.mall_recommend)
                        ?.setData(datas)
                }

                override fun onError(e: Throwable) {
                    view?.findViewById<SwipeRefreshLayout>(R.id.sr_refresh)?.isRefreshing = false
                    // A null message is shown as the text "null".
                    activity?.let { ToastUtils.showToast(it, e.message.toString()) }
                }
            })
    }

    override fun onHiddenChanged(isVisibleToUser: Boolean) {
        super.onHiddenChanged(isVisibleToUser)
        // The platform passes true when the fragment becomes hidden, so this branch runs when the
        // tab is shown again.
        if (!isVisibleToUser) {
            StatusBarHelper.setupStatusBar(activity!!)
            if (null == (activity as HomeActivity).paramMap || (activity as HomeActivity).paramMap
                    .isNullOrEmpty()
            ) {
                params = HashMap<String, String>()
            } else {
                params = (activity as HomeActivity).paramMap!!
            }
            // While paused, the ad waits for onResume, which calls showAd itself.
            if (!paused) {
                showAd()
            }
            (activity as HomeActivity).hideFloat()
        } else {
            //推荐好物列表
            view?.findViewById<MallRecommendListView>(R.id.mall_recommend)
                ?.refreshShopEvent()
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        showAd()
        paused = false
    }

    private fun showAd() {
        // Avoids stacking a second popup over one already on screen.
        if ((adDialog != null) && adDialog!!.popup.isShowing) {
            return
        }

        // Only the tab whose key equals the activity's currentKey may show its ad.
        if (adPosition != (activity as HomeActivity).currentKey) {
            return
        }

        val infoModel = AdverHelper.getInterstitial(activity!!, adPosition)

        val imageUrl = infoModel?.imagePath
        // Needs both a model and a non-empty image path; otherwise nothing is shown.
        if (infoModel != null && !imageUrl.isNullOrEmpty()) {
            Log.e("Adver", "ShopFragment")
            //展示广告
            adDialog = AdvertPopup(activity, imageUrl, null, object : AdvertPopup.AdvertClickListener {
                override fun onClick() {
                    // On a tap the popup closes first, then the ad is marked clicked and its link
                    // opened.
                    getAdDialog()!!.dismissIfShowing()
                    AdverHelper.markClicked(activity!!, infoModel.id)
                    WebJumpUtils.openJumpUrl(
                        activity!!,
                        infoModel.appKey,
                        infoModel.link
                    )
                }

            })
            // The popup is anchored to the recommend list at the top, sized MATCH_PARENT both
            // ways.
            adDialog!!.buildPopup().showAtLocation(
                view?.findViewById<MallRecommendListView>(R.id.mall_recommend),
                Gravity.TOP,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }

    fun getAdDialog(): AdvertPopup? {
        return adDialog
    }
}
