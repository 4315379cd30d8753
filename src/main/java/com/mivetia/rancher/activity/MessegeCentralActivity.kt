/*
 * Shows the paged message inbox loaded from message/list. initListener wires the list adapter,
 * where load-more advances page and pull-to-refresh resets it to 1. onResume also resets to page
 * 1, so each return reloads the list. loadMessages sends the current page and clears the rows when
 * the server answers page 1. It then decides from pages whether more can load and appends the new
 * rows. A tap opens MessageDetailActivity with the tapped item, and a long press builds a confirm
 * dialog whose "yes" button posts status "2" for that message and removes its row.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.MessageAdapter
import com.mivetia.rancher.bean.MsgListBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.EmptyViewFactory
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_messege_central.*

import unnamed.ItemClickListener
import unnamed.PromptDialog
import unnamed.RefreshActivity

class MessegeCentralActivity : RefreshActivity(), ItemClickListener {

    lateinit var adapter: MessageAdapter
    lateinit var deleteDialog: PromptDialog

    /**
     * This is the 1-based page number shared by load-more, refresh, onResume and the response
     * handler, which compares it with response.pages.
     */
    var page = 1

    override fun getLayoutId(): Int = R.layout.activity_messege_central

    override fun initView() {
        super.initView()

        tv_title.text = "消息中心"
        back.setOnClickListener { finish() }
    }

    override fun initListener() {
        super.initListener()

        adapter = MessageAdapter(R.layout.item_messege_layout)
        adapter.clickListener = this
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = adapter
        adapter.setOnLoadMoreListener {
            // The page is raised before the request, so loadMessages sends the next page number.
            page++
            //加载更多
            loadMessages()

        }
        sr_refresh.setOnRefreshListener {
            page = 1
            // Load-more is turned back on here because reaching the last page turns it off.
            adapter.setEnableLoadMore(true)
            loadMessages()
        }
    }

    override fun onRefresh(msg: String) {
        if (msg == RefreshActivity.eventTags.finishTag())
            finish()
    }
    override fun onResume() {
        super.onResume()
        // Reloads on every return to this screen, from page 1.
        page = 1
        loadMessages()
    }

    private fun loadMessages() {
        // The spinner stays on until onNext or onError clears it.
        sr_refresh.isRefreshing = true
        val params = HashMap<String, String>()
        params.put("page", page.toString())

        HttpUtil.getData("message/list", params, MsgListBean::class.java)
            .subscribe(object : HttpObserver<MsgListBean>() {
                override fun onNext(response: MsgListBean) {

                    sr_refresh.isRefreshing = false
                    // Clearing depends on the page the server reports, so old rows are dropped
                    // before a fresh first page is appended below.
                    if (response.page == 1) {
                       adapter.data.clear()
                       adapter.notifyDataSetChanged()
                    }
                    if (page == 1) {
                        // The list must be non-null, because the !! throws on a null one. An empty
                        // first page shows the placeholder image and text.
                        if (response.list!!.isEmpty()) {
                            adapter.setEmptyView(
                                EmptyViewFactory.createEmptyView(
                                    this@MessegeCentralActivity,
                                    R.mipmap.no_msg,
                                    "暂无消息"
                                )
                            )
                        }
                    }

                    // For example, with pages = 3, loading page 3 ends load-more and disables it,
                    // while page 2 only completes the current load and keeps it enabled.
                    if (page >= response.pages) {
                        adapter.loadMoreEnd(false)
                        adapter.setEnableLoadMore(false)
                    } else {
                        adapter.loadMoreComplete()
                        adapter.setEnableLoadMore(true)
                    }
                    // New rows are appended after any clearing, so page 1 replaces the list and
                    // later pages extend it.
                    adapter.addData(response.list!!)
                }

                override fun onError(e: Throwable) {
                    sr_refresh.isRefreshing = false
                    ToastUtils.showToast(this@MessegeCentralActivity, e.message ?: "")
                }

                override fun onFinish() {
                    super.onFinish()
                    startActivity(Intent(this@MessegeCentralActivity, PwdLoginActivity::class.java))
                }
            })
    }

    override fun onItemClick(v: View, position: Int) {
        val intent = Intent(this, MessageDetailActivity::class.java)
        // Each item must be Serializable for this cast to succeed and for MessageDetailActivity to
        // read it back.
        intent.putExtra("data", adapter.getItem(position) as Serializable)
        startActivity(intent)
    }

    override fun onItemLongClick(v: View, position: Int) {

        // The dialog is kept in a field so both button callbacks can dismiss it.
        deleteDialog = PromptDialog(this)
            .setContent("确认删除？")
            .setLeftButton("否", object : PromptDialog.ClickListener {
                override fun onClick() {
                    deleteDialog.dismiss()
                }

            })
            .setRightButton("是", object : PromptDialog.ClickListener {
                override fun onClick() {
                    if (deleteDialog.isShowing) {
                        deleteDialog.dismiss()
                    }
                    // The position captured at the long press gives both the message id and the
                    // row index removed after success.
                    requestDelete(adapter.data.get(position).id.toString(), position)

                }
            })
    }

    /**
     * This posts status "2" and type "1" for the message id, and only on success removes row index
     * from the adapter without reloading.
     */
    private  fun requestDelete(id:String,index:Int){
        sr_refresh.isRefreshing = true
        val params = HashMap<String, String>()
        params["id"] = id
        params["status"] = "2"
        params["type"] = "1"
        HttpUtil.postData("message/update", params, MsgListBean::class.java)
            .subscribe(object : HttpObserver<MsgListBean>() {
                override fun onNext(response: MsgListBean) {
                        ToastUtils.showToast(this@MessegeCentralActivity,"成功删除")
                        sr_refresh.isRefreshing = false
                        adapter.remove(index)
                        // When removing the last row empties the list, the same placeholder as an
                        // empty first page is shown.
                        if (adapter.data.size == 0) {
                            adapter.setEmptyView(
                                EmptyViewFactory.createEmptyView(
                                    this@MessegeCentralActivity,
                                    R.mipmap.no_msg,
                                    "暂无消息"
                                )
                            )
                        }


                }

                override fun onError(e: Throwable) {
                    sr_refresh.isRefreshing = false
                    ToastUtils.showToast(this@MessegeCentralActivity, e.message ?: "")
                }

                override fun onFinish() {
                    super.onFinish()
                    startActivity(Intent(this@MessegeCentralActivity, PwdLoginActivity::class.java))
                }
            })
    }
}
