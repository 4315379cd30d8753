/*
 * Shows the shop orders as one tab and page per order state. initView reads the title and the
 * state to preselect from the intent extras, then calls loadOrders. loadOrders fetches the
 * order-state list from goods/orderList and builds one MyAllShopFragment per state for the tab
 * strip and ViewPager. The fragments list holds these pages in tab order, and each load clears and
 * refills it. A refresh event runs the whole sequence again, and a finish event closes the screen.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.MyShopOrderList
import com.mivetia.rancher.fragment.MyAllShopFragment
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_my_shop.*
import unnamed.PayActivity
import unnamed.RefreshActivity
import unnamed.setPageListener

/**
 * 商城订单
 */
class MyShopActivity : PayActivity() {

    /**
     * Set from the "title" extra; a title in the "maps" extra can later replace what is shown in
     * tv_title.
     */
    private var title: String = ""
    /**
     * Order-state code of the tab to select after loading; empty means no tab is selected by this
     * code.
     */
    private var status: String = ""

    private val fragments = ArrayList<Fragment>()
    /**
     * Tags other than the refresh and finish tags are ignored.
     */
    override fun onRefresh(str: String) {
        if (str == RefreshActivity.eventTags.refreshTag()) {
            initView()
        } else if (str == RefreshActivity.eventTags.finishTag()) {
            this.finish()
        }
    }

    fun getStatus(): String {
        return status
    }

    override fun initView() {
        super.initView()
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title")
        }
        tv_title.text = title
        if (intent.hasExtra("status")) {
            status = intent.getStringExtra("status")
        }
        // The "maps" extra is read after the plain extras, so its title and status win when both
        // are present.
        if (intent.hasExtra("maps")) {
            var param: HashMap<String, String>? =
                intent.getSerializableExtra("maps") as HashMap<String, String>?
            param?.let {
                if (param!!.containsKey("title")) {
                    tv_title.text = param["title"]
                }
                if (param!!.containsKey("status")) {
                    status = param["status"] ?: ""
                }
            }
        }

        // Fall back to the default title when none was passed in
        if ("标题" != tv_title.text) {
            if ("" == tv_title.text) {
                tv_title.text = "商城订单"
            }
        } else {
            // A title equal to "标题" is replaced by the default as well, just like an empty one.
            tv_title.text = "商城订单"
        }


        // Back goes through handleBack, so the screen reopens HomeActivity instead of only
        // closing.
        back?.setOnClickListener { this.handleBack() }

        loadOrders()
    }

    fun getFragments(): ArrayList<Fragment> {
        return fragments
    }

    /**
     * Always asks for page 1 with an empty status; only the orderState list of the response is
     * used, to build the tabs.
     */
    private fun loadOrders() {
        val map: MutableMap<String, String> = mutableMapOf()
        map.put("status", "")
        map.put("page", "1")
        HttpUtil.getData("goods/orderList", map, MyShopOrderList::class.java)
            .subscribe(object : HttpObserver<Any>() {
                override fun onNext(t: Any?) {
                    onOrders(t as MyShopOrderList?)
                }
                fun onOrders(orders: MyShopOrderList?) {
                    // A refresh runs this again: the old pages leave the list and the fragment
                    // manager, where the pager would find them again.
                    supportFragmentManager.beginTransaction().apply { getFragments().forEach { remove(it) } }.commitNowAllowingStateLoss()
                    getFragments().clear()
                    for (s in orders!!.orderState)
                        // There is one fragment per order state, in the same order as the titles
                        // in titles. That way tab i and page i refer to the same state.
                        getFragments().add(MyAllShopFragment(s.code.toString()))
                    // Sized to the state count so titles[i] is the description of state i,
                    // matching fragment i.
                    val titles = Array<String?>(orders!!.orderState.size) { null }
                    for ((i,s) in orders!!.orderState.withIndex())
                        titles[i] = s.description
                    // The tab strip and pager are views, so their setup is posted to the UI
                    // thread.
                    runOnUiThread {
                        st_layout_shop.setViewPager(vp_shop, titles, this@MyShopActivity, getFragments())
                        if(getStatus().isNotEmpty()) {
                            for ((i, s) in orders!!.orderState.withIndex()) {
                                // Codes such as "2.0" have ".0" stripped, so "2.0" matches a
                                // status of "2"; if several states match, the last one wins.
                                if(s.code!!.isNotEmpty() && s.code!!.replace(".0", "")==getStatus()) {
                                    st_layout_shop.currentTab = i
                                }
                            }
                        }
                        // Selecting a page calls onHiddenChanged(false) on that page's fragment,
                        // so it is told it became visible.
                        vp_shop?.setPageListener {
                            onPageSelected { position ->
                                getFragments().get(position).onHiddenChanged(false)
                            }

                        }
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@MyShopActivity, e.message ?: "")
                }

                override fun onFinish() {
                    super.onFinish()
                    startActivity(Intent(this@MyShopActivity, PwdLoginActivity::class.java))
                }
            })
    }


    /**
     * Finishes and opens HomeActivity with home_tag "user".
     */
    override fun handleBack() {
        finish()
        val intent =
            Intent(this, HomeActivity::class.java)
        intent.putExtra("home_tag", "user")
        startActivity(intent)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_my_shop
    }
}
