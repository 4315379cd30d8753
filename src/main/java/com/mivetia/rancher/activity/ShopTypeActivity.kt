/*
 * Shows a shop screen with a category list, a refreshable list of the chosen category's goods, a
 * category ad image and a cart button with an item-count badge. initView wires the views and reads
 * an optional "maps" extra for a starting categoryId, then loadGoods requests page 1 and
 * bindGoodsData refills both adapters, the ad image and the badge from the response. The fields
 * categoryId, adLink and key hold the current selection: tapping a category rewrites them and
 * reloads, and each response re-marks which category is selected. Adding to cart posts a request,
 * broadcasts "addGoodSuccess" on EventBus and reloads goods, as onResume also does.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.ShopAfterClassifyAdapter
import com.mivetia.rancher.adapter.ShopTypeAdapter
import com.mivetia.rancher.bean.GoodsBean
import com.mivetia.rancher.bean.GoodsDetailBean
import com.mivetia.rancher.bean.GoodsWithType
import com.mivetia.rancher.bean.ListCategory
import com.mivetia.rancher.http.BaseObserver
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.http.request.GoodsRequest
import com.mivetia.rancher.utils.EmptyViewFactory
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.widget.CustomRoundAngleImageView
import com.mivetia.rancher.widget.WrapContentLinearLayoutManager

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

import unnamed.BaseActivity

class ShopTypeActivity : BaseActivity() {
    lateinit var shopTypeAdapter: ShopTypeAdapter
    lateinit var shopAfterClassifyAdapter: ShopAfterClassifyAdapter
    /**
     * adLink and key describe the selected category's ad image; both are emptied when that
     * category has no ad picture, and are passed to WebJumpUtils when the image is tapped.
     */
    var adLink: String = ""
    var key: String = ""
    /**
     * Empty means no category filter; otherwise the id as a string, compared with
     * ListCategory.categoryId.toString() in bindGoodsData.
     */
    var categoryId: String = ""
    /**
     * Filled from the "maps" extra and given page and categoryId in loadGoods, though the request
     * itself is built from categoryId alone.
     */
    private var params = HashMap<String, String>()
    override fun getLayoutId(): Int {
        return R.layout.activity_shop_type
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_title).text = "商城分类"
        findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_right).setBackgroundResource(R.mipmap.shop_car)
        findViewById<LinearLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<CustomRoundAngleImageView>(R.id.iv_type_pic).setOnClickListener {
            WebJumpUtils.openJumpUrl(this, key, adLink)
        }
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            // The cart opens only when a user token is stored; otherwise the login screen opens.
            if (SpUtil.getInstance().getString(SpUtil.keyUserToken).isNotEmpty()) {
                startActivity(Intent(this@ShopTypeActivity, MyShopCarActivity::class.java))
            } else {
                startActivity(Intent(this@ShopTypeActivity, PwdLoginActivity::class.java))
            }
        }
        if (intent.hasExtra("maps")) {
            // Unchecked cast: the extra is expected to be a HashMap<String, String>.
            params = intent.getSerializableExtra("maps") as HashMap<String, String>
            if (params.containsKey("categoryId")) {
                // Concatenating with "" turns the nullable map lookup into a non-null String.
                categoryId = params["categoryId"] + ""
            }
        } else {
            params = HashMap()
        }
        // Both adapters are lateinit, so these two calls must come before the listeners below that
        // use shopAfterClassifyAdapter.
        initTypeList()
        initGoodsList()
        findViewById<SwipeRefreshLayout>(R.id.sr_refresh)
            .setOnRefreshListener { shopAfterClassifyAdapter.setEnableLoadMore(true);loadGoods() }
        // Load more reloads page 1, not a following page.
        shopAfterClassifyAdapter.setOnLoadMoreListener({ loadGoods() })
        loadGoods()
    }

    private fun initTypeList() {
        shopTypeAdapter = ShopTypeAdapter(R.layout.item_shop_type_layout)
        findViewById<RecyclerView>(R.id.rc_type).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_type).adapter = shopTypeAdapter
        shopTypeAdapter.setOnItemChildClickListener { _, view, position ->
            //点击了分类
            shopTypeAdapter.setSelectedIndex(position)
            when (view.id) {
                R.id.ll_shop_bg -> {
                    val item = shopTypeAdapter.getItem(position) as ListCategory
                    if (!item.adPicPath.isNullOrEmpty()) {
                        findViewById<CustomRoundAngleImageView>(R.id.iv_type_pic).visibility =
                            View.VISIBLE
                        adLink = item.adLink
                        key = item.key
                        ImageLoader.loadImageFromFragment(
                            this,
                            findViewById<CustomRoundAngleImageView>(R.id.iv_type_pic),
                            item.adPicPath
                        )
                    } else {
                        findViewById<CustomRoundAngleImageView>(R.id.iv_type_pic).visibility =
                            View.GONE
                        adLink = ""
                        key = ""
                    }
                    categoryId = "${item.categoryId}"
                    // The "全部商品" entry clears the filter, so loadGoods sends null and gets
                    // unfiltered goods.
                    if (item.categoryName == "全部商品" || item.key == "全部商品") {
                        categoryId = ""
                    }
                    loadGoods()
                }
            }
        }
    }

    private fun initGoodsList() {
        shopAfterClassifyAdapter = ShopAfterClassifyAdapter(R.layout.item_shop_after_classify_layout)
        findViewById<RecyclerView>(R.id.rc_goods).layoutManager =
            WrapContentLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_goods).adapter = shopAfterClassifyAdapter
        shopAfterClassifyAdapter.setOnItemChildClickListener { _, view, position ->
            //点击了商品
            val item = shopAfterClassifyAdapter.getItem(position) as GoodsBean
            val id = item.id
            when (view.id) {
                R.id.ll_goods_detail -> {
                    val intent = Intent(this@ShopTypeActivity, ShopDetailActivity::class.java)
                    intent.putExtra("goodsId", id)
                    startActivity(intent)
                }
                R.id.iv_add_car -> {
                    addToCart(id.toString())
                }
            }
        }
    }

    //加载商品数据
    private fun loadGoods(){
        // The spinner is turned off by bindGoodsData when data is non-null, or by either
        // onFailure.
        findViewById<SwipeRefreshLayout>(R.id.sr_refresh).isRefreshing = true
        params["page"] = "1"
        if (categoryId.isNotEmpty()) {
            params["categoryId"] = categoryId
        }
        Log.e("CategoryId", "当前的id:${categoryId}")
        // Only page 1 is ever requested; an empty categoryId is sent as null so the request is
        // unfiltered.
        GoodsRequest.list(this, 1, if (categoryId.isNotEmpty()) categoryId else null,
            object : BaseObserver<GoodsWithType?>() {
                override fun onSuccess(data: GoodsWithType?) {
                    bindGoodsData(data)
                }

                override fun onFailure(e: Throwable) {
                    super.onFailure(e)
                    findViewById<SwipeRefreshLayout>(R.id.sr_refresh).isRefreshing = false
                }

                override fun onFailure(error: String, msg: String) {
                    super.onFailure(error, msg)
                    findViewById<SwipeRefreshLayout>(R.id.sr_refresh).isRefreshing = false
                }
            })
    }

    private fun bindGoodsData(data: GoodsWithType?) {
        // A null response leaves both lists and the badge unchanged.
        if (data == null) return
        data.listCategory.forEach {
            Log.e("Category", "name:${it.categoryName},categoryId:${it.categoryId}")
        }
        //初始加载
        shopAfterClassifyAdapter.getData().clear()
        findViewById<SwipeRefreshLayout>(R.id.sr_refresh).isRefreshing = false
        if (data.list == null) {
            shopAfterClassifyAdapter.notifyDataSetChanged()
            shopAfterClassifyAdapter.setEmptyView(
                EmptyViewFactory.createEmptyView(
                    this,
                    R.mipmap.no_cow,
                    "暂无数据"
                )
            )
        } else {
            // Only one page is fetched, so load more is ended and disabled right after the data is
            // added.
            shopAfterClassifyAdapter.addData(data.list!!)
            shopAfterClassifyAdapter.loadMoreEnd(false)
            shopAfterClassifyAdapter.setEnableLoadMore(false)
        }
        if (data.listCategory != null&& data.listCategory.size > 0) {
            //处理分类
            if (categoryId != "") {
                data.listCategory.forEach {
                    if (categoryId == it.categoryId.toString()) {
                        //选择完成
                        if (!it.adPicPath.isNullOrEmpty()) {
                            findViewById<CustomRoundAngleImageView>(R.id.iv_type_pic).visibility =
                                View.VISIBLE
                            adLink = it.adLink
                            key = it.key
                            ImageLoader.loadImageFromFragment(
                                this,
                                findViewById<CustomRoundAngleImageView>(R.id.iv_type_pic),
                                it.adPicPath
                            )
                        } else {
                            findViewById<CustomRoundAngleImageView>(R.id.iv_type_pic).visibility =
                                View.GONE
                            adLink = ""
                            key = ""
                        }
                    }
                    it.select = categoryId == it.categoryId.toString()
                }
            } else {
                // With no filter, the first category in the response is marked selected.
                data.listCategory[0].select = true
            }
            // The category list is replaced on every load, carrying the select flags set above.
            shopTypeAdapter.getData().clear()
            shopTypeAdapter.addData(data.listCategory)
        }
        //处理购物车
        if (data.carCount != null && data.carCount!! > 0) {
            findViewById<TextView>(R.id.tv_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_number).text = "${data.carCount}"
        } else {
            findViewById<TextView>(R.id.tv_number).visibility = View.GONE
            findViewById<TextView>(R.id.tv_number).text = ""
        }
    }

    private fun addToCart(id: String) {
        // The request adds one unit of the given goods id.
        val map = HashMap<String, String>()
        map["goodsId"] = id
        map["goodsCount"] = "1"
        showLoading("")
        HttpUtil.postData("shoppingcart/add", map, GoodsDetailBean::class.java).subscribe(object : HttpObserver<Any>() {
            override fun onNext(data: Any?) {
                // The response is cast to GoodsDetailBean, the class passed to postData.
                onAddedToCart(data as GoodsDetailBean)
            }

            private fun onAddedToCart(data: GoodsDetailBean) {
                dismissLoading()
                ToastUtils.showToast(this@ShopTypeActivity, "添加商品成功")
                // Other subscribers get the plain string event; the reload below refreshes the
                // cart badge from the server count.
                EventBus.getDefault().post("addGoodSuccess")
                loadGoods()
            }

            override fun onError(e: Throwable) {
                dismissLoading()
                ToastUtils.showToast(
                    this@ShopTypeActivity,
                    e.message.toString()
                )
            }

            override fun onFinish() {
                super.onFinish()
                dismissLoading()
                startActivity(Intent(this@ShopTypeActivity, PwdLoginActivity::class.java))
            }
        })
    }

    /**
     * Reloading on every resume lets the goods and cart count reflect changes made on other
     * screens.
     */
    override fun onResume() {
        super.onResume()
        loadGoods()
    }
}
