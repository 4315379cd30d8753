/*
 * Shows one page-by-page list of the user's cattle orders filtered by a single order status, and
 * lets pending orders be paid or cancelled. The `page` counter drives `loadOrderList`: refresh,
 * resume and reshow set it back to 1, and load-more raises it. Tapping a row opens a detail screen
 * chosen by the row's status. The pay button stores the row in `cowBean` and fetches pay channels,
 * which leads to `onPayChannelLoaded`, `onByeanLoaded` and `onPayBeanLoaded`. `showVerifyDialog`
 * reads `payChannel` and `payWayDialog`, so `onPayChannelLoaded` must have run before
 * `onByeanLoaded`.
 */
package com.mivetia.rancher.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.util.SparseArray
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.MyCowNoPayDetailActivity
import com.mivetia.rancher.activity.MyFeedDetailActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.MyCowAdapter
import com.mivetia.rancher.bean.Byean
import com.mivetia.rancher.bean.CommonBean
import com.mivetia.rancher.bean.MyCowBean
import com.mivetia.rancher.bean.MyCowList
import com.mivetia.rancher.bean.PayBean
import com.mivetia.rancher.bean.PayChannel
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.EmptyViewFactory
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.fragment_my_cow_no_pay.*
import org.greenrobot.eventbus.EventBus
import unnamed.BasePaymentDialog
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.PromptDialog

@SuppressLint("ValidFragment")
/**
 * 我的养牛-待支付
 */
internal class MyCowNoPayFragment/* 待支付:0 、已取消:2 、已完成 1 类型 注意已取消还有 出栏的情况
 * @param type*/
@SuppressLint("ValidFragment") constructor(type: String) : BasePaymentDialog() {
    // Status filter taken from the constructor and sent with every list request after `.0` is
    // stripped.
    private var orderStatus: String = type
    lateinit var adapter: MyCowAdapter
    lateinit var payOrderId: String //订单id
    lateinit var payChannel: PayChannel
    lateinit var dialog: PromptDialog
    // One-based page of the order list; load-more raises it, a reset sets it to 1, and a failed
    // load-more lowers it again.
    var page = 1
    var orderNo: String? = ""
    private var bankName: String? = null
    lateinit var bankId: String
    lateinit var inputCodeDialog: PayCodeDialog
    // Row whose pay or cancel button was tapped last; the payment callbacks and `cancelOrder` all
    // read this shared value.
    var cowBean: MyCowBean? = null
    var projectId: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_cow_no_pay
    }

    override fun initView() {
        super.initView()
        // Countdown timers live in this array, which is given to the adapter; `onDestroy` later
        // calls `clearTimers` on that adapter.
        val array = SparseArray<CountDownTimer>()
        adapter = MyCowAdapter(R.layout.item_cow_layout, array)
        // `activity!!` throws if the fragment is not attached when the view is built.
        rv_list.layoutManager = WrapContentLinearLayoutManager(activity!!)
        rv_list.adapter = adapter

        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val myCowBean: MyCowBean = adapter.getItem(position) as MyCowBean
                // `orderType` is set before the early return below, so even an ignored row changes
                // it.
                orderType = myCowBean.orderType!!
                val projectType = myCowBean.projectType
                // Rows with `projectType` 2 and `projectId` -1 do nothing when tapped; the cancel
                // path of the code dialog applies the same rule.
                if (projectType != null && projectType == 2 && myCowBean.projectId != null && myCowBean.projectId == -1) {
                    return
                }
                when {
                    // Status 0 opens the pending-order detail, 2 opens the cancelled view, and any
                    // other status opens the normal view.
                    myCowBean.orderStatus == 0 -> {
                        val cowDetail = Intent(activity!!, MyCowNoPayDetailActivity::class.java)
                        cowDetail.putExtra("investId", myCowBean.id)
                        cowDetail.putExtra("orderType", myCowBean.orderType)
                        cowDetail.putExtra("amountLable", myCowBean.amountLable)
                        cowDetail.putExtra("orderType", myCowBean.orderType)
                        startActivity(cowDetail)
                    }
                    myCowBean.orderStatus == 2 -> {
                        val cowIntent = Intent(activity, MyFeedDetailActivity::class.java)
                        cowIntent.putExtra("type", MyFeedDetailActivity.typeCanceled)
                        cowIntent.putExtra("investmentId", myCowBean.id)
                        startActivity(cowIntent)
                    }
                    else -> {
                        val cowIntent = Intent(activity, MyFeedDetailActivity::class.java)
                        cowIntent.putExtra("type", MyFeedDetailActivity.typeNormal)
                        cowIntent.putExtra("investmentId", myCowBean.id)
                        startActivity(cowIntent)
                    }
                }
            }
        }
        //待支付
        adapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                //操作下拉刷新
                if (sr_refresh_nopay.isRefreshing) {
                    return
                }
                cowBean = adapter.getItem(position) as MyCowBean
                when (view?.id) {
                    R.id.go_pay -> {
                        payOrderId = cowBean!!.id.toString()
                        val map = HashMap<String, String>()
                        map["orderType"] = cowBean!!.orderType!!//订单类型
                        map["orderNo"] = cowBean!!.orderNo!!//订单号
                        // `projectId!!` and the other `!!` reads throw if the row lacks the field,
                        // before any request is sent.
                        map["otherIds"] = cowBean!!.projectId!!.toString()
                        orderType = cowBean!!.orderType!!
                        orderNo = cowBean!!.orderNo!!
                        projectId = cowBean!!.projectId!!.toString()
                        fetchPaymentChannels(map)
                    }
                    R.id.cancel_order -> //取消订单
                        showCancelDialog(position)
                }
            }
        }

        //上拉记载更多
        adapter.setOnLoadMoreListener {
            // If this page fails, `onError` lowers `page` again, so a retry asks for the same
            // page.
            page++
            loadOrderList()
        }

        sr_refresh_nopay.setOnRefreshListener { this.resetAndLoad() }

        loadOrderList()
    }

    private fun loadOrderList() {
        sr_refresh_nopay.isRefreshing = true
        val options = HashMap<String, String>()
        options["page"] = page.toString()
        // A status such as "2.0" is sent as "2"; one without `.0` is sent unchanged.
        options["orderStatus"] = orderStatus.replace(".0", "")
        HttpUtil.getData("investment/getOrderList", options, MyCowList::class.java)
            .subscribe(object : HttpObserver<MyCowList>() {
                override fun onNext(t: MyCowList) {
                    // A reply that comes after the list's view is gone (the screen was left) has
                    // nothing to fill.
                    if (view == null) return
                    sr_refresh_nopay.isRefreshing = false
                    if (page == 1) {
                        // Page 1 clears the rows here because `onHiddenChanged` does not clear
                        // them before loading; without this the old rows would stay above the new
                        // ones.
                        adapter.data.clear()
                    }
                    if (t.list != null) {
                        adapter.addData(t.list)
                    }
                    // Only an empty first page from the server shows the empty view. Otherwise,
                    // reaching the server's page count ends load-more. For example, with `pages` =
                    // 3, loading page 3 switches it off.
                    if (t.page == 1 && t.count == 0) { //数据为空
                        adapter.emptyView =
                            EmptyViewFactory.createEmptyView(activity!!, R.mipmap.no_cow, "暂无数据")
                    } else if (page == t.pages) {
                        adapter.loadMoreEnd(false)
                        adapter.setEnableLoadMore(false)
                    } else {
                        adapter.loadMoreComplete()
                    }
                }

                override fun onError(e: Throwable) {
                    if (view == null) return
                    sr_refresh_nopay.isRefreshing = false
                    if (page == 1) {
                        adapter.emptyView = EmptyViewFactory.createEmptyView(activity!!, 0, "暂无记录")
                    } else {
                        // The failed page is asked for again when the footer is tapped.
                        page--
                        adapter.loadMoreFail()
                    }
                    // The error message is shown for both the first page and later pages.
                    ToastUtils.showToast(activity!!, e.message ?: "")
                }

                // 需要重新登录
                override fun onFinish() {
                    super.onFinish()

                    sr_refresh_nopay.isRefreshing = false
                    startActivity(Intent(activity, PwdLoginActivity::class.java))
                }
            })
    }

    // Unlike `onHiddenChanged`, this clears the rows at once. It also switches load-more back on,
    // because it stays off after the last page.
    private fun resetAndLoad() {
        page = 1
        adapter.data.clear()
        adapter.setEnableLoadMore(true)
        loadOrderList()
    }

    override fun onHiddenChanged(visible: Boolean) {
        super.onHiddenChanged(visible)
        // When onHiddenChanged gets false, page 1 is reloaded and load-more, switched off at the
        // last page, is on again. The old rows are replaced only when the response arrives.
        if (!visible) {
            page = 1
            adapter.setEnableLoadMore(true)
            loadOrderList()
        }
    }

    // Each resume reloads from page 1, so coming back from a detail or payment screen shows the
    // list again from the top.
    override fun onResume() {
        super.onResume()
        resetAndLoad()
    }

    override fun onPayChannelLoaded(t: PayChannel) {
        this.payChannel = t
        // `payType`, `orderNo` and `goosId` come from the last tapped row. If `cowBean` is null,
        // the channel keeps the values it arrived with.
        t.payType = orderType
        this.cowBean?.let {
            t.orderNo = cowBean!!.orderNo!!
            t.goosId = cowBean!!.projectId.toString()
        }
        payWayDialog = PayDialog(activity!!, t)
        payWayDialog.setPayCallback(object : PayDialog.PayCallback {
            // The bank id and name are kept for later; `bankName` is shown in the code dialog. The
            // pay button is disabled before `submitRecharge` is called.
            override fun onPay(bankCardId: String, bankCardName: String) {
                this@MyCowNoPayFragment.bankId = bankCardId
                this@MyCowNoPayFragment.bankName = bankCardName
                payWayDialog.setPayButtonEnabled(false)
                payWayDialog.dismiss()
                //点击了继续支付
                submitRecharge(cowBean!!.orderNo!!, orderType, this@MyCowNoPayFragment.bankId, "mycowList")
            }
        })
        payWayDialog.show()
    }

    /**
     * 取消当前投资订单
     * @param position
     */
    private fun showCancelDialog(position: Int) {
        // The dialog is kept in a field so both button lambdas can check and dismiss it; they only
        // run after this assignment.
        dialog = PromptDialog(activity!!)
            .setContent("确认取消订单？")
            .setRightButton("是") {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                cancelOrder(position)
            }
            .setLeftButton("否") {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        dialog.show()
    }

    // `position` is the row tapped when the dialog opened, and that row is removed only after the
    // server confirms. If `cowBean` is null, the request is sent with an empty map.
    private fun cancelOrder(position: Int) {
        val map = HashMap<String, String>()
        cowBean?.let {
            map["orderNo"] = cowBean!!.orderNo!!
            map["orderType"] = cowBean!!.orderType!!
        }
        HttpUtil.postData("investment/cancelOrder", map, CommonBean::class.java)
            .subscribe(object : HttpObserver<CommonBean>() {
                override fun onNext(t: CommonBean) {
                    ToastUtils.showToast(activity!!, "取消订单成功")
                    // This removes whatever row is at `position` when the reply arrives, so a
                    // reload in between could shift which row is removed.
                    adapter.remove(position)
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(activity!!, e.message ?: "")
                }
            })
    }

    override fun onByeanLoaded(bean: Byean) {
        // A reply without `mobile` or `orderNo` throws here, and no code dialog opens.
        val mobile = bean.mobile!!
        val orderNo = bean.orderNo!!
        showVerifyDialog(mobile, orderNo)
    }

    fun showVerifyDialog(tel: String, orderNo: String) {
        // The dialog is built and shown inside `runOnUiThread`, so this method may be called from
        // any thread.
        activity!!.runOnUiThread {
            inputCodeDialog = PayCodeDialog(
                activity!!,
                payWayDialog.bitmap,
                bankName,
                payChannel.needPayMoney.toString(),
                tel
            )
            // Cancelling closes both dialogs and opens the pending-order detail for `cowBean`,
            // unless the row matches the `projectType` 2 / `projectId` -1 rule.
            inputCodeDialog.setCancelListener { str, code ->
                inputCodeDialog.dismiss()
                if (payWayDialog.isShowing) {
                    payWayDialog.dismiss()
                }
                if (cowBean!!.projectType != null) {
                    val proType = cowBean!!.projectType
                    if (proType != null && proType == 2 && cowBean!!.projectId != null && cowBean!!.projectId == -1) {
                        return@setCancelListener
                    }
                }
                val cowDetail = Intent(activity!!, MyCowNoPayDetailActivity::class.java)
                cowDetail.putExtra("investId", cowBean!!.id)
                cowDetail.putExtra("orderType", cowBean!!.orderType)
                startActivity(cowDetail)
            }
            // The code is read from `inputCodeDialog.code`, not from the lambda's `code` argument.
            // It is sent together with the order number from the `Byean` reply.
            inputCodeDialog.setOkListener { str, code ->
                val map = HashMap<String, String>()
                map["verifyCode"] = inputCodeDialog.code
                map["payOrderNo"] = orderNo
                submitFuiouRecharge(map)
            }
            inputCodeDialog.show()
        }
    }

    override fun onPayBeanLoaded(t: PayBean) {
        // The fragment leaves EventBus before the host activity is finished and the payment result
        // page opens. That page gets the same "mycowList" tag that was passed to `submitRecharge`.
        EventBus.getDefault().unregister(this)
        activity!!.finish()
        WebJumpUtils.openWebview(activity!!, t.payResult, "mycowList")
        // The stored value under SpUtil.keyFuiou is cleared once payment is handed off.
        SpUtil.getInstance().putString(SpUtil.keyFuiou, "")
    }

    override fun showError(msg: String) {
        // `activity!!` throws if the error arrives after the fragment is detached.
        ToastUtils.showToast(activity!!, msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.clearTimers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
