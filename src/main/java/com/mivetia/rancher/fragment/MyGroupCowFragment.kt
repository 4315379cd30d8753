/*
 * Shows the user's cow investment orders as a paged, pull-to-refresh list, and lets them cancel an
 * order or pay for it. Each page is requested from "investment/getOrderList" with the fragment's
 * order status and project type. currentPage is shared by the load-more, refresh and error paths.
 * Payment runs as a chain of callbacks from the base dialog class: the channel list is fetched, a
 * channel dialog collects the bank card, the recharge is submitted, and a code dialog sends the
 * verify code. When the pay result arrives, it opens in a web view. Every step of that chain reads
 * the order stored in myCow when its pay button was tapped.
 */
package com.mivetia.rancher.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.util.SparseArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.MyGroupBullsDetailActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.MyGroupBullsAdapter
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
import kotlinx.android.synthetic.main.fragment_my_group_cow.*
import org.greenrobot.eventbus.EventBus
import unnamed.BasePaymentDialog
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.PromptDialog
import unnamed.StringResultListener
import unnamed.VerifyCodeListener
import java.io.Serializable

@SuppressLint("ValidFragment")
class MyGroupCowFragment @SuppressLint("ValidFragment") constructor(private var orderStatus: String, private val type: String) : BasePaymentDialog() {
    /**
     * Filled in by the channel dialog's onPay callback. The card name is later shown in the code
     * dialog.
     */
    var bankCardName: String? = null
    /**
     * Page numbers start at 1. Load-more increments the page, a failed later page decrements it,
     * and a full reload resets it to 1.
     */
    var currentPage = 1
    var bankCardId: String? = null
    /**
     * Assigned in onPayChannelLoaded. showVerifyDialog reads needPayMoney from it, so the channel
     * must load before the verify step.
     */
    lateinit var payChannel: PayChannel
    /**
     * The order whose Pay or Cancel button was tapped last. The payment callbacks that follow read
     * it, including the detail screen opened when the code dialog is cancelled.
     */
    lateinit var myCow: MyCowBean
    lateinit var dialog: PromptDialog
    lateinit var inputCodeDialog: PayCodeDialog
    lateinit var adapter: MyGroupBullsAdapter
    lateinit var amountLabel: String
    override fun getLayoutId(): Int {
        return R.layout.fragment_my_group_cow
    }

    override fun initView() {
        super.initView()
        val array = SparseArray<CountDownTimer>()
        adapter = MyGroupBullsAdapter(R.layout.item_group_cow_layout,array)
        rv_list.layoutManager = WrapContentLinearLayoutManager(activity!!)
        rv_list.adapter = adapter
        // A tap on a row opens that order's detail screen, passing its id and orderType.
        adapter.setOnItemClickListener { adapter, _, position ->
            val statusBean = adapter.getItem(position) as MyCowBean
            val intent = Intent(activity, MyGroupBullsDetailActivity::class.java)
            intent.putExtra("investmentId", statusBean.id as Serializable?)
            intent.putExtra("orderType", statusBean.orderType)
            startActivity(intent)
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (sr_refresh.isRefreshing)
                return@setOnItemChildClickListener
            myCow = adapter.getItem(position) as MyCowBean
            when (view?.id) {
                R.id.go_pay -> {
                    amountLabel = myCow!!.amountLable!!
                    val map=HashMap<String,String>()
                    map["orderType"] = myCow!!.orderType!!
                    map["orderNo"] = myCow!!.orderNo!!
                    // The order type is copied into the base class's orderType field.
                    // onPayChannelLoaded later copies it into the channel's payType.
                    orderType = myCow!!.orderType!!
                    fetchPaymentChannels(map)
                }
                R.id.cancel_order -> {
                    showCancelDialog(position, myCow!!.orderNo!!,myCow!!.orderType!!)
                }
            }
        }
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The page is incremented before the request. onError takes it back if that page
                // fails.
                currentPage++
                refreshData()
            }
        })
        sr_refresh.setOnRefreshListener {
            reloadFromStart()
        }
        refreshData()
    }

    override fun onResume() {
        super.onResume()
        reloadFromStart()
    }

    /**
     * Load-more is turned back on because reaching the last page turns it off.
     */
    private fun reloadFromStart() {
        currentPage = 1
        adapter.data.clear()
        adapter.setEnableLoadMore(true)
        refreshData()
    }

    private fun refreshData() {
        sr_refresh.isRefreshing = true
        var map = HashMap<String, String>()
        map["page"] = currentPage.toString()
        // The request parameters are page, orderStatus and projectType.
        map["orderStatus"] = orderStatus.replace(".0", "")
        map["projectType"] = type
        HttpUtil.getData<MyCowList>("investment/getOrderList", map, MyCowList::class.java).subscribe(object :
            HttpObserver<MyCowList>() {
            // session is no longer valid: stop refreshing and open the login screen
            override fun onFinish() {
                super.onFinish()
                sr_refresh.isRefreshing = false
                startActivity(Intent(activity, PwdLoginActivity::class.java))
            }

            override fun onNext(t: MyCowList) {
                // A reply that comes after the list's view is gone (the screen was left) has
                // nothing to fill.
                if (view == null) return
                // Page 1 clears the list again here, because the onHiddenChanged reload does not
                // clear it first.
                if (currentPage == 1)
                    adapter.data.clear()
                if (sr_refresh.isRefreshing)
                    sr_refresh.isRefreshing = false
                val list = t.list
                if (list != null && list.isNotEmpty()) {
                    adapter.addData(list)
                }
                // The empty view appears only when the server says page 1 and sends a null list.
                // An empty but non-null list falls through to the load-more branch instead.
                if (t.page == 1 && t.list == null) {
                    adapter.emptyView = EmptyViewFactory.createEmptyView(activity!!, R.mipmap.no_cow, "暂无数据")
                } else {
                    // When the page just loaded is the last one, the footer is ended and load-more
                    // is turned off. For example, with pages = 3, page 3 ends the list, while
                    // pages 1 and 2 call loadMoreComplete so the next page can be requested.
                    if (currentPage == t.pages) {
                        adapter.loadMoreEnd(false)
                        adapter.setEnableLoadMore(false)
                    } else {
                        adapter.loadMoreComplete()
                    }
                }
            }

            override fun onError(e: Throwable) {
                if (view == null) return
                if (sr_refresh.isRefreshing)
                    sr_refresh.isRefreshing = false
                // The first page failing leaves nothing to show, so the empty view replaces the
                // list. A later page that failed is asked for again when the footer is tapped.
                if (currentPage == 1)
                    adapter.emptyView = EmptyViewFactory.createEmptyView(activity!!, 0, "暂无记录")
                else {
                    // Undoing the increment makes the retry ask for the same page again.
                    currentPage--
                    adapter.loadMoreFail()
                }
                ToastUtils.showToast(activity!!, e.message ?: "")
            }
        })
    }

    override fun onHiddenChanged(visible: Boolean) {
        super.onHiddenChanged(visible)
        if (!visible) {
            // The list is reloaded from page 1 whenever onHiddenChanged gets false (the page is
            // shown), with load-more on again.
            currentPage = 1
            adapter.setEnableLoadMore(true)
            refreshData()
        }
    }

    override fun onPayChannelLoaded(t: PayChannel) {
        payChannel = t
        // The pay type is taken from the base dialog's orderType before the channel dialog is
        // built.
        t.payType=orderType
        // The channel dialog gets the channel data with its payType already set.
        payWayDialog = PayDialog(activity!!, t)
        payWayDialog.setPayCallback(object : PayDialog.PayCallback {
            override fun onPay(bankCardId: String, bankCardName: String) {
                this@MyGroupCowFragment.bankCardId = bankCardId
                this@MyGroupCowFragment.bankCardName = bankCardName
                payWayDialog.dismiss()
                // The order number and type come from myCow, and the card id comes from the
                // callback. The same "mycowList" tag is passed later to the web view.
                submitRecharge(myCow!!.orderNo!!,myCow.orderType!!,this@MyGroupCowFragment.bankCardId!!,"mycowList")
            }

        })
        payWayDialog.show()
    }

    /**
     * The dialog is kept in a field so both button listeners can dismiss it.
     */
    private fun showCancelDialog(position: Int, orderNo: String,orderType: String) {
        dialog = PromptDialog(activity!!)
                .setContent("确认取消订单？")
                .setRightButton("是", object : PromptDialog.ClickListener {
                    override fun onClick() {
                        if (dialog.isShowing)
                            dialog.dismiss()
                        // The order is cancelled only after the prompt is closed with "是".
                        cancelOrder(position, orderNo,orderType)
                    }
                }).setLeftButton("否", object : PromptDialog.ClickListener {
                    override fun onClick() {
                        if (dialog.isShowing)
                            dialog.dismiss()
                    }
                })
        dialog.show()
    }

    private fun cancelOrder(position: Int, orderNo: String, orderType: String) {
        val map = HashMap<String, String>()
        map["orderNo"] = orderNo
        map["orderType"] = orderType
        HttpUtil.postData<CommonBean>("investment/cancelOrder",map,CommonBean::class.java).subscribe(object : HttpObserver<CommonBean>() {
            override fun onNext(t: CommonBean) {
                ToastUtils.showToast(activity!!, "取消订单成功")
                // On success, the row at the position captured when the prompt opened is removed
                // locally, without reloading the list.
                adapter.remove(position)
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(activity!!, e.message ?: "")
            }
        })
    }


    override fun onByeanLoaded(bean: Byean) {
        // The verify dialog uses the phone number and pay order number that come back with this
        // bean.
        showVerifyDialog(bean.mobile!!,bean.orderNo!!)
    }

    private fun showVerifyDialog(phone: String,orderNo: String) {
        // The dialog is built inside runOnUiThread, so it is created on the main thread whichever
        // thread delivered the bean.
        activity!!.runOnUiThread {
            // The code dialog shows the channel dialog's bitmap, the chosen card name and the
            // amount due.
            inputCodeDialog = PayCodeDialog(activity!!, payWayDialog.bitmap, bankCardName, payChannel.needPayMoney.toString(),phone)
            inputCodeDialog.setCancelListener(object : StringResultListener {
                // Cancelling the code dialog also closes the channel dialog, then opens the detail
                // screen of the order in myCow.
                override fun onResult(str: String, code: String) {
                    inputCodeDialog.dismiss()
                    if (payWayDialog.isShowing)
                        payWayDialog.dismiss()
                    val intent = Intent(activity!!, MyGroupBullsDetailActivity::class.java)
                    intent.putExtra("investmentId", myCow.id as Serializable?)
                    intent.putExtra("orderType", myCow.orderType)
                    startActivity(intent)
                }
            })
            inputCodeDialog.setOkListener(object : VerifyCodeListener {
                override fun onResult(str: String, code: String) {
                    val map=HashMap<String,String>()
                    // The code is read from the dialog's code property, not from the callback's
                    // code argument.
                    map["verifyCode"]=inputCodeDialog.code
                    map["payOrderNo"]=orderNo
                    // The verify code and pay order number are sent through the base class's Fuiou
                    // recharge call.
                    submitFuiouRecharge(map)
                }
            })
            inputCodeDialog.show()
        }
    }

    override fun onPayBeanLoaded(t: PayBean) {
        // The fragment stops receiving EventBus events once the payment result is in.
        EventBus.getDefault().unregister(this)
        // The stored value under SpUtil.keyFuiou is cleared once payment data arrives.
        SpUtil.getInstance().putString(SpUtil.keyFuiou, "")
        // The host activity is finished, and then the pay result page is opened from it with the
        // "mycowList" tag.
        activity!!.finish()
        WebJumpUtils.openWebview(activity!!,t.payResult,"mycowList")
    }

    /**
     * Error messages from the base payment flow are shown as toasts.
     */
    override fun showError(msg: String) {
        ToastUtils.showToast(activity!!, msg)
    }

}
