/*
 * Shows a shop screen with a category list, a goods list, an optional category banner and a cart
 * badge, all filled from the one goods/list request. loadGoods sends page 1 with the current
 * categoryId. Its reply replaces the goods, rebuilds the category list with the matching entry
 * selected, sets the banner and updates the cart count. Tapping a category changes categoryId and
 * the banner, then reloads. Pull-to-refresh, load-more, resume and a successful add-to-cart also
 * reload. adLink and key are shared by the category tap, the reply handler and the banner click,
 * which passes them to WebJumpUtils.
 */
package com.mivetia.rancher.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.ShopAfterClassifyAdapter
import com.mivetia.rancher.adapter.ShopTypeAdapter
import com.mivetia.rancher.bean.GoodsDetailBean
import com.mivetia.rancher.bean.GoodsWithType
import com.mivetia.rancher.bean.ListCategory
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.http.RxHelper
import com.mivetia.rancher.utils.EmptyViewFactory
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.fragment_shop_type.*
import org.greenrobot.eventbus.EventBus
import unnamed.BaseFragment
import android.content.Intent

class ShopTypeFragment : BaseFragment() {

    private var typeAdapter: ShopTypeAdapter? = null

    private var goodsAdapter: ShopAfterClassifyAdapter? = null

    /**
     * Set true by onHiddenChanged when the fragment is shown and cleared in onPause; onResume
     * reloads only while it is false.
     */
    private var needRefresh = false

    /**
     * Banner target read when the banner is clicked; it is reset to empty whenever the chosen
     * category has no ad picture.
     */
    private var adLink: String? = ""
    private var key: String? = ""
    private var categoryId : String = "" //为空，代表首次进入商城或商品分类为全部商品，默认选中第一个分类

    //请求参数
    private val params = HashMap<String, String>()

    override fun initView() {
        super.initView()

        setupTypeList()
        setupGoodsList()
        // adLink and key are read at click time, so the banner follows whichever category tap or
        // reply set them last.
        iv_type_pic.setOnClickListener { WebJumpUtils.openJumpUrl(requireActivity(), key, adLink) }

        sr_refresh?.setOnRefreshListener {
            // Load-more is turned back on first, because each reply with a non-null list disables
            // it.
            goodsAdapter?.setEnableLoadMore(true)
            loadGoods()
        }

        // This also calls loadGoods, which always asks for page 1 and replaces the list.
        goodsAdapter?.setOnLoadMoreListener { loadGoods() }

        // The first load runs with an empty categoryId, so the reply marks the first category as
        // selected.
        loadGoods()
    }

    private fun setupTypeList() {
        typeAdapter = ShopTypeAdapter(R.layout.item_shop_type_layout)
        context?.let {
            rc_type.layoutManager = LinearLayoutManager(it)
        }
        rc_type.adapter = typeAdapter
        // The highlight moves before the view id is checked, so a tap on any child view changes
        // it, but only ll_shop_bg reloads.
        typeAdapter?.setOnItemChildClickListener { adapter, view, position ->

            typeAdapter?.setSelectedIndex(position)

            when (view.id) {
                R.id.ll_shop_bg ->{
                    val item: ListCategory? = typeAdapter?.getItem(position)
                    if (item?.adPicPath.isNullOrEmpty()) {
                        iv_type_pic.visibility = View.GONE
                        adLink = ""
                        key = ""
                    } else {
                        iv_type_pic.visibility = View.VISIBLE
                        adLink = item?.adLink ?: ""
                        key = item?.key ?: ""
                        context?.let {
                            ImageLoader.loadImage(it, iv_type_pic, item?.adPicPath ?: "")
                        }
                    }

                    // A null categoryId becomes the empty string; for example, categoryId 7
                    // becomes "7".
                    categoryId = (item?.categoryId ?: "").toString()
                    // The all-goods entry, matched by name or by key, maps to an empty categoryId,
                    // the same value as on first entry.
                    if (item?.categoryName == "全部商品" || item?.key == "全部商品") {
                        categoryId = ""
                    }
                    loadGoods()
                }
            }
        }
    }

    private fun setupGoodsList() {
        goodsAdapter = ShopAfterClassifyAdapter(R.layout.item_shop_after_classify_layout)
        context?.let {
            rc_goods.layoutManager = WrapContentLinearLayoutManager(it)
            rc_goods.adapter = goodsAdapter
            // The listener holds this fragment so that a row tap can call addGoodsToCart.
            goodsAdapter?.setOnItemChildClickListener(GoodsItemClickListener(goodsAdapter!!, it, this))
        }
    }

    private fun loadGoods() {
        // The view is gone when the add-to-cart reply comes after the fragment was left; the
        // request below, bound to the lifecycle, then ends at once.
        sr_refresh?.isRefreshing = true
        // Always page 1: each reply clears the adapter and then ends load-more, so the list holds
        // a single page.
        params["page"] = "1"
        params["categoryId"] = categoryId
        HttpUtil.getData("goods/list", params, GoodsWithType::class.java)
            .compose(RxHelper.bindToLifecycle(this))
            .subscribe(object : HttpObserver<GoodsWithType>() {
                override fun onNext(goodsList: GoodsWithType) {
                    goodsAdapter?.let { adapter ->
                        adapter.data.clear()
                        sr_refresh.isRefreshing = false
                        if (goodsList.list == null) {
                            adapter.notifyDataSetChanged()
                            context?.let {
                                adapter.emptyView = EmptyViewFactory.createEmptyView(it, R.mipmap.no_cow, "暂无数据")
                            }
                        } else {
                            goodsList.list?.let { adapter.addData(it) }
                            adapter.loadMoreEnd(false)
                            adapter.setEnableLoadMore(false)
                        }
                        // With a category chosen, the loop sets the banner from the matching entry
                        // and marks only that entry selected. For example, "7" selects the item
                        // whose categoryId is 7 and clears every other item. With no category,
                        // only the first entry is flagged, which relies on the non-empty check
                        // above.
                        if (goodsList.listCategory.isNullOrEmpty().not()) {
                            if (categoryId != "") {
                                for (item in goodsList.listCategory!!) {
                                    if (categoryId == item.categoryId.toString()) {
                                        if (item.adPicPath.isNullOrEmpty()) {
                                            iv_type_pic.visibility = View.GONE
                                            adLink = ""
                                            key = ""
                                        } else {
                                            iv_type_pic.visibility = View.VISIBLE
                                            adLink = item.adLink
                                            key = item.key
                                            context?.let {
                                                ImageLoader.loadImage(it, iv_type_pic, item.adPicPath)
                                            }
                                        }
                                    }
                                    item.select = categoryId == item.categoryId.toString()
                                }
                            } else {
                                //为空，默认选中第一个分类
                                goodsList.listCategory!![0].select = true
                            }

                            // The category list is replaced on every reply that carries
                            // categories, so the highlight shown comes from the select flags set
                            // above.
                            typeAdapter?.data?.clear()
                            typeAdapter?.addData(goodsList.listCategory!!)
                        }
                        // This reads as (carCount ?: 0) > 0, so a null count hides the badge,
                        // while a count of 3 shows "3".
                        if (goodsList.carCount ?: 0 > 0) {
                            tv_number.visibility = View.VISIBLE
                            tv_number.text = goodsList.carCount.toString()
                        } else {
                            tv_number.visibility = View.GONE
                            tv_number.text = ""
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // Only the spinner is stopped and the message shown; both lists keep their
                    // earlier contents.
                    sr_refresh.isRefreshing = false
                    context?.let {
                        ToastUtils.showToast(it, e.message.toString())
                    }
                }
            })

    }

    public fun addGoodsToCart(goodsId: String) {
        // A local map, so adding to the cart leaves the shared list params unchanged.
        val params = HashMap<String, String>()
        params["goodsId"] = goodsId
        params["goodsCount"] = "1"
        showLoading("")
        // Unlike loadGoods, this request is not composed with RxHelper.bindToLifecycle.
        HttpUtil.postData("shoppingcart/add", params, GoodsDetailBean::class.java)
            .subscribe(object : HttpObserver<Any>() {
                override fun onNext(response: Any) {
                    hideLoading()
                    context?.let {
                        ToastUtils.showToast(it, "添加商品成功")
                        // The addGoodSuccess event is posted only while a context is attached.
                        EventBus.getDefault().post("addGoodSuccess")
                    }
                    // Reloading brings a new carCount, which updates the badge.
                    loadGoods()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    context?.let {
                        ToastUtils.showToast(it, e.message.toString())
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                    context?.let {
                        it.startActivity(Intent(it, PwdLoginActivity::class.java))
                    }
                }
            })
    }

    override fun onHiddenChanged(visible: Boolean) {
        super.onHiddenChanged(visible)
        // needRefresh is true while the fragment is shown and false while it is hidden.
        needRefresh = !isHidden
    }

    override fun onResume() {
        super.onResume()
        // The cast requires the host to be a HomeActivity, and the reload happens only on its
        // index 0 while needRefresh is false.
        if ((activity as HomeActivity).currentIndex == 0 && !needRefresh) {
            needRefresh = false
            loadGoods()
        }
    }

    override fun onPause() {
        super.onPause()
        needRefresh = false
    }

    override fun getLayoutId(): Int = R.layout.fragment_shop_type
}
