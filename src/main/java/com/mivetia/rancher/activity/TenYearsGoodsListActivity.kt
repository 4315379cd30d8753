/*
 * Shows a paged list of goods for the coupon id passed in the intent, and opens ShopDetailActivity
 * for a tapped item. The page field is shared: load-more raises it before loadGoods, a failed load
 * lowers it again, and showGoods passes it to bindListData with the response's hasNextPage and
 * list. setupList must run before loadGoods, because showGoods binds nothing while adapter is
 * null.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivetia.rancher.R
import com.mivetia.rancher.adapter.TenYearsGoodsListAdapter
import com.mivetia.rancher.bean.CommonListModel
import com.mivetia.rancher.bean.ImmediateUseGoodModel
import com.mivetia.rancher.bean.ImmediateUseGoodsList
import com.mivetia.rancher.http.BaseObserver
import com.mivetia.rancher.http.request.GoodsRequest
import com.mivetia.rancher.utils.bindListData
import com.mivetia.rancher.widget.LoadMoreFooterView
import unnamed.BaseActivity

class TenYearsGoodsListActivity : BaseActivity() {
    private var couponId: String? = null

    private var adapter: TenYearsGoodsListAdapter? = null
    /**
     * Page numbers start at 1; this holds the page last requested, not the last one shown.
     */
    private var page = 1

    override fun initView() {
        super.initView()


        couponId = intent?.getStringExtra("couponId")

        // The title stays blank until a response supplies the coupon name.
        findViewById<TextView>(R.id.tv_title)?.text = ""

        findViewById<LinearLayout>(R.id.back)?.setOnClickListener {
            finish()
        }

        setupList()
        loadGoods()

    }


    private fun loadGoods() {
        showLoading("")
        GoodsRequest.getImmediateUseGoodsList(
            this,
            page,
            couponId,
            object : BaseObserver<ImmediateUseGoodsList?>() {
                override fun onSuccess(t: ImmediateUseGoodsList?) {
                    showGoods(t)
                }

                override fun onFailure(e: Throwable?) {
                    super.onFailure(e)
                    dismissLoading()
                    // Rolling back lets the next load-more ask for the same page again: if page 3
                    // fails, page returns to 2 and the next scroll requests 3 again; page 1 is
                    // never lowered.
                    if (page != 1) {
                        page -= 1
                    }
                }


                override fun onFailure(code: String, msg: String?) {
                    super.onFailure(code, msg)
                    dismissLoading()
                    if (page != 1) {
                        page -= 1
                    }
                }
            })
    }

    private fun showGoods(model: ImmediateUseGoodsList?) {
        dismissLoading()
        // A null model only dismisses the loading view; the list and title are left as they were.
        model?.let {
            findViewById<TextView>(R.id.tv_title)?.text = it.goodsCouponName

            adapter?.let { adapter ->
                adapter.bindListData(
                    this,
                    CommonListModel(it.hasNextPage, it.list, page),
                    R.mipmap.ic_no_years_good,
                    "暂无可用商品",
                    R.layout.empty_big_layout
                )
            }
        }

    }

    private fun setupList() {
        adapter = TenYearsGoodsListAdapter(R.layout.rv_item_ten_years_good)
        findViewById<RecyclerView>(R.id.rv_goods_list)?.layoutManager =
            LinearLayoutManager(this@TenYearsGoodsListActivity)
        adapter?.data?.clear()

        findViewById<RecyclerView>(R.id.rv_goods_list)?.adapter = adapter
        adapter?.setOnLoadMoreListener({
            page += 1
            loadGoods()
        }, findViewById(R.id.rv_goods_list))
        adapter?.setLoadMoreView(LoadMoreFooterView())
        adapter?.setOnItemClickListener { _, _, position ->
            if (position >= 0 && position < (adapter?.data?.size ?: 0)) {
                val intent =
                    Intent(this@TenYearsGoodsListActivity, ShopDetailActivity::class.java).apply {
                        // The item is cast to ImmediateUseGoodModel, and its id is passed as the
                        // goodsId extra.
                        putExtra("goodsId", (adapter?.data?.get(position) as ImmediateUseGoodModel?)?.id)
                    }
                startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ten_years_goods
    }
}
