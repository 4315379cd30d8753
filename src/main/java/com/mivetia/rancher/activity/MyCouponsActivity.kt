/*
 * Lists the user's red packets as tabs in a pager, with one page per order state returned by the
 * server, and can preselect a tab from a status passed in the intent. initView applies the
 * intent's title and status, wires the header and triggers loadCoupons. onRefresh reruns initView,
 * finishes, or only reloads, depending on the tag it receives. Each load builds fresh
 * MyRedPacketFragment pages, drops those left from an earlier load, binds them to the tab strip,
 * and tells a page it is visible when it is selected.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.MyRedPacketList
import com.mivetia.rancher.fragment.MyRedPacketFragment
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_my_red_packet.*
import unnamed.RefreshActivity
import unnamed.setPageListener

class MyCouponsActivity : RefreshActivity() {
    /**
     * Header text used when the intent has no "title" extra.
     */
    private var title = "我的红包"

    override fun getLayoutId(): Int {
        return R.layout.activity_my_red_packet
    }

    /**
     * Set from the "status" extra; when empty, no tab is preselected after loading.
     */
    var status = ""

    override fun initView() {
        super.initView()
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title")!!
        }
        if (intent.hasExtra("status")) {
            status = intent.getStringExtra("status")!!
        }
        tv_title.text = title
        tv_right.text = "失效优惠券"
        tv_right.visibility = View.VISIBLE
        back.setOnClickListener { finish() }
        tv_right.setOnClickListener { startActivity(Intent(this, MyDisableCouponActivity::class.java)) }
        loadCoupons(true)

        vp_red?.setPageListener {}
    }

    override fun onRefresh(str: String) {
        if (str == eventTags.refreshTag()) {
            // Running initView again re-reads the extras, rebinds the click listeners and starts a
            // fresh load.
            initView()
        } else if (str == eventTags.finishTag()) {
            finish()
        } else if (str == eventTags.reloadTag()) {
            loadCoupons(false)
        }
    }

    private fun loadCoupons(reload: Boolean) {
        // The query is fixed: type "2", status "0", the first page, plus this app's data source.
        val params = HashMap<String, String>()

        params["type"] = "2"
        params["status"] = "0"
        params["page"] = "1"
        params["dataSource"] = AppInfo.getDataSource(this)

        HttpUtil.getData("hongbao/list", params, MyRedPacketList::class.java)
                .subscribe(object : HttpObserver<MyRedPacketList>() {
                    override fun onNext(myRedPacketList: MyRedPacketList) {
                        val list = ArrayList<Fragment>()
                        val titles = arrayOfNulls<String>(myRedPacketList.orderState.size)
                        for ((i, item) in myRedPacketList.orderState.withIndex()) {
                            // Each page gets its state code as text and the fixed "0". The tab
                            // title at the same index comes from the description, so list and
                            // titles stay aligned.
                            list.add(MyRedPacketFragment(item.code.toString(), "0"))
                            titles[i] = item.description
                        }

                        // A refresh runs this again: the old pages leave the fragment manager, where
                        // the pager would find them again.
                        supportFragmentManager.beginTransaction().apply { supportFragmentManager.fragments.filterIsInstance<MyRedPacketFragment>().forEach { remove(it) } }.commitNowAllowingStateLoss()
                        st_layout.setViewPager(vp_red, titles, this@MyCouponsActivity, list)

                        // select the tab whose code matches the requested status
                        if (status.isNotEmpty()) {
                            for ((i, item) in myRedPacketList.orderState.withIndex()) {
                                if (item.code!!.isNotEmpty()) {
                                    // Example: a code of "1.0" becomes "1" and matches a status of
                                    // "1". The first match wins, and if nothing matches the strip
                                    // stays on its default tab.
                                    if (item.code!!.replace(".0", "") == status) {
                                        st_layout.setCurrentTab(i)
                                        break
                                    }
                                }
                            }
                        }

                        vp_red?.setPageListener {
                            onPageSelected {
                                // Selecting a page calls onHiddenChanged(false) on its fragment,
                                // so the page can react to being shown when the pager switches to
                                // it.
                                list[it].onHiddenChanged(false)
                            }
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        startActivity(Intent(this@MyCouponsActivity, PwdLoginActivity::class.java))
                    }

                    override fun onError(e: Throwable) {
                        // Failures surface only as a toast; an error without a message shows an
                        // empty one.
                        ToastUtils.showToast(this@MyCouponsActivity, e.message ?: "")
                    }
                })
    }


}
