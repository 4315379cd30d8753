/*
 * Shows a paged, pull-to-refresh list of the user's cow orders, filtered by order status and
 * project type, where each row can be opened, paid or cancelled. requestOrderList asks
 * investment/getOrderList for page pageNum and appends the rows. It stops load-more once pageNum
 * equals the page count the server reports. Tapping pay stores the row in myCow and its type in
 * orderType, then fetchPaymentChannels leads to onPayChannelLoaded, which shows a PayDialog.
 * Choosing a card calls submitRecharge; onByeanLoaded then opens a code dialog whose OK sends the
 * code through submitFuiouRecharge, and onPayBeanLoaded opens the payment result page. myCow,
 * payChannel and bankCardName carry state between these callbacks, so each must be set before the
 * later steps read it.
 */
package com.mivetia.rancher.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.util.SparseArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.MyPinBullsDetailActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.MyPinBullsAdapter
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
import kotlinx.android.synthetic.main.fragment_my_pin_cow.*
import org.greenrobot.eventbus.EventBus
import unnamed.BasePaymentDialog
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.PromptDialog
import unnamed.StringResultListener
import unnamed.VerifyCodeListener

@SuppressLint("ValidFragment")
class MyPinCowOrderFragment : BasePaymentDialog {
    private var orderStatus: String
    private val projectType: String
    lateinit var inputCodeDialog: PayCodeDialog
    /**
     * One-based page to request next: load-more raises it, reloadOrders and onHiddenChanged reset
     * it to 1, and a failed later page lowers it again.
     */
    var pageNum = 1
    /**
     * Set together with bankCardName by the PayDialog callback; bankCardName is later shown in the
     * verification code dialog.
     */
    var bankCardId: String? = null
    var bankCardName: String? = null
    lateinit var adapter: MyPinBullsAdapter
    lateinit var dialog: PromptDialog
    lateinit var payChannel: PayChannel
    /**
     * The row whose pay or cancel button was tapped last. The payment callbacks read it, so a new
     * tap during a payment changes which order they use.
     */
    lateinit var myCow: MyCowBean
    lateinit var amountLabel: String
    @SuppressLint("ValidFragment")
    constructor(orderStatus: String, type: String) : super() {
        this.orderStatus = orderStatus
        this.projectType = type
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_pin_cow

    override fun initView() {
        super.initView()
        // Passed empty to the adapter, which is given it alongside the row layout.
        val array = SparseArray<CountDownTimer>()
        adapter = MyPinBullsAdapter(R.layout.item_pin_cow_layout, array)
        // activity!! throws if the fragment is not attached when the view is set up.
        rv_list.layoutManager = WrapContentLinearLayoutManager(activity!!)
        rv_list.adapter = adapter
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            val bean = baseQuickAdapter.getItem(position) as MyCowBean
            val intent = Intent(activity, MyPinBullsDetailActivity::class.java)
            intent.putExtra("investmentId", bean.id)
            intent.putExtra("orderType", bean.orderType)
            startActivity(intent)
        }
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            if (sr_refresh.isRefreshing) {
                return@setOnItemChildClickListener
            }
            myCow = baseQuickAdapter.getItem(position) as MyCowBean
            when(view?.id) {
                R.id.go_pay -> {
                    // Each !! here throws if the row lacks that field, before any request is made.
                    amountLabel = myCow.amountLable!!
                    val map = HashMap<String, String>()
                    map["orderType"] = myCow.orderType!!
                    map["orderNo"] = myCow.orderNo!!
                    // The order type is copied to orderType before fetching, because
                    // onPayChannelLoaded writes it into the channel's payType.
                    orderType = myCow.orderType!!
                    fetchPaymentChannels(map)
                }
                R.id.cancel_order -> showCancelConfirm(position, myCow.orderNo!!, myCow.orderType!!)
            }
        }
        adapter.setOnLoadMoreListener {
            pageNum++
            requestOrderList()
        }
        sr_refresh.setOnRefreshListener { reloadOrders() }
        requestOrderList()
    }

    override fun onResume() {
        super.onResume()
        reloadOrders()
    }
    fun reloadOrders() {
        pageNum = 1
        // Rows are dropped at once so the list empties while loading; onNext clears again for page
        // 1.
        adapter.data.clear()
        adapter.setEnableLoadMore(true)
        requestOrderList()
    }

    private fun requestOrderList() {
        sr_refresh.isRefreshing = true
        val map = HashMap<String, String>()
        map["page"] = pageNum.toString()
        // Only the text ".0" is removed, so a status of "2.0" is sent as "2" and "3" is sent
        // unchanged.
        map["orderStatus"] = orderStatus.replace(".0","")
        map["projectType"] = projectType
        HttpUtil.getData("investment/getOrderList", map, MyCowList::class.java)
            .subscribe(object : HttpObserver<MyCowList>() {
                override fun onNext(t: MyCowList) {
                    // A reply that comes after the list's view is gone (the screen was left) has
                    // nothing to fill.
                    if (view == null) return
                    // A page 1 reply replaces the list rather than adding to it. This matters for
                    // onHiddenChanged, which reloads without clearing first.
                    if (pageNum == 1) {
                        adapter.data.clear()
                    }
                    if (sr_refresh.isRefreshing) sr_refresh.isRefreshing = false
                    if (t.list != null && t.list!!.size > 0) adapter.addData(t.list!!)

                    // The empty view is set only when the server reports page 1 with a count of 0.
                    // An empty later page falls through to the page count checks.
                    if (t.page == 1 && t.count == 0) {
                        adapter.emptyView = EmptyViewFactory.createEmptyView(
                            activity!!, R.mipmap.no_cow,
                            "暂无数据"
                        )
                    } else if (pageNum == t.pages) {
                        adapter.loadMoreEnd(false)
                        adapter.setEnableLoadMore(false)
                    } else {
                        adapter.loadMoreComplete()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    sr_refresh.isRefreshing = false
                    startActivity(Intent(activity, PwdLoginActivity::class.java))
                }

                override fun onError(e: Throwable) {
                    if (view == null) return
                    if (sr_refresh.isRefreshing) sr_refresh.isRefreshing = false
                    // A failed first page leaves an empty view with no image; a failed later page
                    // keeps the rows already shown.
                    if (pageNum == 1) {
                        adapter.emptyView = EmptyViewFactory.createEmptyView(activity!!, 0, "暂无记录")
                    } else {
                        // The failed page is asked for again when the footer is tapped.
                        pageNum--
                        adapter.loadMoreFail()
                    }
                    ToastUtils.showToast(activity!!, e.message ?: "")
                }
            })

    }

    override fun onHiddenChanged(visible: Boolean) {
        super.onHiddenChanged(visible)
        // onHiddenChanged gets false when the page is shown: the list is reloaded from page 1,
        // with load-more on again.
        if (!visible) {
            pageNum = 1
            adapter.setEnableLoadMore(true)
            requestOrderList()
        }
    }

    override fun onPayChannelLoaded(t: PayChannel) {
        this@MyPinCowOrderFragment.payChannel = t
        // The channel's payType comes from the orderType set in the pay tap handler; it is not
        // read from the channel reply.
        t.payType = orderType
        payWayDialog = PayDialog(activity!!, t)
        payWayDialog.payCallback = object : PayDialog.PayCallback {
            override fun onPay(id: String, bank: String) {
                bankCardId = id
                bankCardName = bank
                payWayDialog.dismiss()
                // The order number and type come from myCow, the row tapped before the channels
                // were fetched.
                submitRecharge(myCow.orderNo!!, myCow.orderType!!, bankCardId!!, "mycowList")
            }
        }
        payWayDialog.show()
    }

    private fun showPayCheckDialog(mobile: String, orderNo: String) {
        // The dialog is built inside runOnUiThread, so it is created on the UI thread whichever
        // thread calls this.
        activity!!.runOnUiThread {
            inputCodeDialog = PayCodeDialog(
                activity!!, payWayDialog.bitmap, bankCardName,
                payChannel.needPayMoney.toString(), mobile
            )
            inputCodeDialog.setCancelListener(object : StringResultListener {
                // Cancelling the code step closes both dialogs and opens the detail screen of the
                // same order, using myCow.
                override fun onResult(str: String, code: String) {
                    inputCodeDialog.dismiss()
                    if (payWayDialog.isShowing) {
                        payWayDialog.dismiss()
                    }
                    val context = activity!!
                    val intent = Intent(
                        context,
                        MyPinBullsDetailActivity::class.java
                    )
                    intent.putExtra("investmentId", myCow.id)
                    intent.putExtra("orderType", myCow.orderType)
                    startActivity(intent)
                }
            })
            inputCodeDialog.setOkListener(object : VerifyCodeListener {
                override fun onResult(str: String, code: String) {
                    val map = HashMap<String, String>()
                    // The code is read from the dialog itself, not from the listener's arguments.
                    map["verifyCode"] = inputCodeDialog.code
                    map["payOrderNo"] = orderNo
                    submitFuiouRecharge(map)
                }
            })
            inputCodeDialog.show()

        }
    }
    override fun onPayBeanLoaded(t: PayBean) {

        // The stored keyFuiou value is overwritten with an empty string, and the event bus
        // registration is dropped before the host activity is finished and the result page opened.
        EventBus.getDefault().unregister(this)
        SpUtil.getInstance().putString(SpUtil.keyFuiou, "")
        activity!!.finish()
        WebJumpUtils.openWebview(
            activity!!, t.payResult,
            "mycowList"
        )
    }
    override fun showError(msg:String){
        ToastUtils.showToast(activity!!, msg)
    }
    private fun showCancelConfirm(position: Int, orderNo: String, orderType: String) {
        dialog = PromptDialog(activity!!).setContent(
            "确认取消订单？"
        )
            .setRightButton(
                "是"
            ) {
                // Each button checks isShowing before dismissing, so a dialog that is already
                // closed is not dismissed again.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // The dialog only asks for confirmation; nothing is sent to the server unless the
                // right button is pressed.
                requestCancelOrder(position, orderNo, orderType)
            }
            .setLeftButton(
                "否"
            ) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        dialog.show()
    }
    private fun requestCancelOrder(position: Int, orderNo: String, orderType: String) {
        val map = HashMap<String, String>()
        map["orderNo"] = orderNo
        map["orderType"] = orderType
        HttpUtil.postData("investment/cancelOrder", map, CommonBean::class.java)
            .subscribe(object : HttpObserver<CommonBean>() {
                override fun onNext(t: CommonBean) {
                    ToastUtils.showToast(activity!!, "取消订单成功")
                    // On success the row is removed from the adapter by the position captured at
                    // tap time, without reloading the list.
                    adapter.remove(position)
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(activity!!, e.message ?: "")
                }
            })
    }

    override fun onByeanLoaded(bean: Byean) {
        // The phone number and payment order number come from the Byean reply; either being null
        // throws here.
        showPayCheckDialog(bean.mobile!!,bean.orderNo!!)
    }
}
