/*
 * Shows a paged, pull-to-refresh list of red packets fetched from "hongbao/list", filtered by the
 * type and state given to the constructor. initView wires the adapter with its refresh, load-more
 * and item-button listeners, and initData starts the first load. Refresh and load-more share the
 * page field: refresh resets it to 1 and load-more increments it, each before calling loadData.
 * The response then decides whether loading more stays enabled. The take button asks for
 * confirmation and posts to "hongbao/use"; on success the item is removed and the host activity is
 * replaced by MyCouponsActivity.
 */
package com.mivetia.rancher.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.MyCouponsActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.MyRedPacketAdapter
import com.mivetia.rancher.bean.CommonBean
import com.mivetia.rancher.bean.MyRedPacketBean
import com.mivetia.rancher.bean.MyRedPacketList
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.EmptyViewFactory
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import kotlinx.android.synthetic.main.fragment_ticket_packet.*
import unnamed.BaseFragment
import unnamed.PromptDialog

/**
 * Lint flags fragments whose constructor takes arguments; this annotation silences that check for
 * the type and state parameters.
 */
@SuppressLint("ValidFragment")
class MyRedPacketFragment(val type: String, val state: String) : BaseFragment() {

    lateinit var adapter: MyRedPacketAdapter
    /**
     * One-based page number sent with each list request; refresh resets it and load-more
     * increments it before calling loadData.
     */
    var page: Int = 1
    /**
     * Kept in a field so the button listeners built inside the dialog chain can reach the dialog
     * after it is assigned.
     */
    lateinit var dialog: PromptDialog

    override fun getLayoutId(): Int {
        return R.layout.fragment_ticket_packet
    }

    override fun initView() {
        super.initView()
        adapter =
            MyRedPacketAdapter(R.layout.item_red_packet_layout, state)
        rv_list.layoutManager = LinearLayoutManager(activity)
        rv_list.adapter = adapter
        sr_refresh.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Refresh restarts from the first page and re-enables load-more, which a previous
                // last page may have turned off.
                page = 1
                adapter.setEnableLoadMore(true)
                loadData(type, state)
            }
        })
        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View?,
                position: Int
            ) {
                // Position indexes the adapter's data list, and every item is cast to
                // MyRedPacketBean.
                val bean = adapter.data[position] as MyRedPacketBean
                if (view?.id == R.id.tv_take) {
                    showUseDialog(bean.id, position)
                } else if (view?.id == R.id.tv_usenow) {
                    when (type) {
                        /** Type "3" opens the shop tab of the home screen */
                        "3" -> {
                            val intent = Intent(context, HomeActivity::class.java)
                            intent.putExtra("home_tag", "shop")
                            activity!!.startActivity(intent)
                        }
                        /** These types follow the packet's redirect key */
                        "2", "4", "5" -> {
                            // Nothing happens when the packet has no redirect key.
                            if (!bean.redirectKey.isNullOrEmpty()) {
                                val link = WebJumpUtils.handleJumpUrl(bean.redirectKey, "#")
                                // WebJumpUtils.token must be non-null here, or the !! throws.
                                LinkRouter.ExplorerLauncher.launch(activity!!, WebJumpUtils.token!!, link, "")
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

        }

        adapter.setOnLoadMoreListener(object :BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                page++
                loadData(type, state)
            }
        })
    }

    override fun initData() {
        super.initData()
        loadData(type, state)
    }

    fun loadData(redType: String, status: String) {
        sr_refresh.isRefreshing = true
        val map = HashMap<String, String>()
        map["type"] = redType
        map["status"] = status
        map["page"] = page.toString()
        HttpUtil.getData("hongbao/list", map, MyRedPacketList::class.java)
            .subscribe(object : HttpObserver<MyRedPacketList>() {
                override fun onNext(t: MyRedPacketList) {
                    sr_refresh.isRefreshing = false
                    // The empty placeholder is set only when the server reports zero items on a
                    // single page.
                    if (t.count == 0 && t.pages == 1) {
                        adapter.setEmptyView(
                            EmptyViewFactory.createEmptyView(
                                activity!!,
                                R.mipmap.no_couns,
                                "暂无记录"
                            )
                        )
                    }
                    // The server's own page field decides the reset, so a first-page response
                    // replaces the list instead of appending to it.
                    if (t.page == 1) {
                        adapter.data.clear()
                    }
                    // Compares the local counter with the server's page total, e.g. page 3 of 3
                    // ends load-more and disables it, while page 2 of 3 completes this load and
                    // keeps it enabled.
                    if (page >= t.pages) {
                        adapter.loadMoreEnd(false)
                        adapter.setEnableLoadMore(false)
                    } else {
                        adapter.loadMoreComplete()
                        adapter.setEnableLoadMore(true)
                    }
                    // The response must carry a non-null rateCoupon list, or the !! throws.
                    adapter.addData(t.rateCoupon!!)
                }

                override fun onError(e: Throwable) {
                    sr_refresh.isRefreshing = false
                    ToastUtils.showToast(activity!!, e.message ?: "")
                }

                override fun onFinish() {
                    super.onFinish()
                    startActivity(Intent(activity!!, PwdLoginActivity::class.java))
                }
            })
    }

    private fun showUseDialog(id: Int, position: Int) {
        // The right button dismisses the dialog before posting the use request, while the left one
        // only dismisses it if it is still showing.
        dialog = PromptDialog(activity!!)
            .setContent("确认使用红包")
            .setRightButton("是", object : PromptDialog.ClickListener {
                override fun onClick() {
                    dialog.dismiss()
                    postUseCoupon(id, position)
                }
            })
            .setLeftButton("否", object : PromptDialog.ClickListener {
                override fun onClick() {
                    if (dialog.isShowing) dialog.dismiss()
                }
            })
    }

    private fun postUseCoupon(id: Int, position: Int) {
        val map = HashMap<String, String>()
        // The packet id goes to the server as a string form field.
        map["id"] = id.toString()
        HttpUtil.postData("hongbao/use", map, CommonBean::class.java)
            .subscribe(object : HttpObserver<CommonBean>() {
                override fun onNext(t: CommonBean) {
                    // Runs only after the server accepts the use request, so a failed request
                    // leaves the list unchanged.
                    onCouponUsed(position)
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(activity!!, e.message ?: "")
                }

                override fun onFinish() {
                    super.onFinish()
                    startActivity(Intent(activity!!, PwdLoginActivity::class.java))
                }
            })
    }

    fun onCouponUsed(position: Int) {
        // Drops the used packet locally before the list is requested again with status "0".
        adapter.remove(position)
        loadData(type, "0")
        val intent = Intent(context, MyCouponsActivity::class.java)
        intent.putExtra("status", "1")
        // The hosting activity is closed and MyCouponsActivity is opened with status "1".
        activity!!.finish()
        startActivity(intent)
    }

}
