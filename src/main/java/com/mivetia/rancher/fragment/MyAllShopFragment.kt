/*
 * Shows a paged, pull-to-refresh list of goods orders filtered by the status given to the
 * constructor, and lets the user open, cancel, pay for, track or confirm receipt of each order.
 * loadOrders sends status and page to goods/orderList, and its observer replaces or appends rows,
 * switches load-more on or off, or shows a placeholder. The page field is a shared cursor:
 * refresh, resume, cancel and some receipt confirmations reset it, load-more advances it, and a
 * failed later page steps it back. Paying stores the tapped order's number and amount in fields,
 * asks the base class for payment channels, and the overridden hooks then build PayDialog and
 * PayCodeDialog from those fields. initView must run first because it creates the lateinit
 * adapter, and its EventBus registration is paired with unregistering in onDetach.
 */
package com.mivetia.rancher.fragment

import android.annotation.SuppressLint
import android.content.Intent
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.MyShopDetailActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.MyAllShopAdapter
import com.mivetia.rancher.bean.Byean
import com.mivetia.rancher.bean.CommonBean
import com.mivetia.rancher.bean.KeyValue
import com.mivetia.rancher.bean.MyShopGoods
import com.mivetia.rancher.bean.MyShopOrder
import com.mivetia.rancher.bean.MyShopOrderList
import com.mivetia.rancher.bean.PayBean
import com.mivetia.rancher.bean.PayChannel
import com.mivetia.rancher.bean.UserAddress
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.EmptyViewFactory
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.fragment_my_all_shop_fragment_new.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BasePaymentDialog
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.PromptDialog
import unnamed.StringResultListener
import unnamed.VerifyCodeListener

@SuppressLint("ValidFragment")
class MyAllShopFragment @SuppressLint("ValidFragment") constructor(val status: String) : BasePaymentDialog() {

    /**
     * When true, onNext drops the returned list, so that response only stops the spinner and
     * updates load-more state.
     */
    var refreshing = false
    /**
     * 1-based page number sent with each list request.
     */
    var page = 1
    lateinit var adapter: MyAllShopAdapter
    /**
     * Summary rows for the order being paid: one per goods item, then the amount row. It is
     * cleared before each rebuild.
     */
    val keyValueList = ArrayList<KeyValue>()
    private lateinit var inputCodeDialog: PayCodeDialog
    var clickPosition                   = 0
    /**
     * Taken from the tapped order, or 0.0 when that is null. PayCodeDialog later shows it through
     * toString, so 12.5 becomes "12.5".
     */
    private var shouldPayAmount: Double         = 0.0
    /**
     * Set only when the pay button is tapped on an order with status 0 or 1. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var payOrderNo:String
    lateinit var dialog: PromptDialog
    /**
     * Created in onPayChannelLoaded. showPayDialog reads its bitmap, payName and payCode, so that
     * hook must run first.
     */
    lateinit var dialogPay: PayDialog
    lateinit var dialog_confirm: PromptDialog

    override fun initView() {
        super.initView()
        orderType = "goods"
        // EventBus throws if a subscriber registers twice, so unregistering first makes a repeated
        // initView harmless.
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().register(this)
        adapter = MyAllShopAdapter(R.layout.item_my_shop_layout)
        rv_list?.layoutManager = WrapContentLinearLayoutManager(activity!!)
        rv_list?.adapter = adapter
        // A refresh clears the rows and re-enables load-more, because reaching the last page had
        // turned it off.
        sr_refresh_shop.setOnRefreshListener {
            page = 1
            adapter.data.clear()
            adapter.setEnableLoadMore(true)
            loadOrders()
        }
        adapter.setOnItemClickListener { adapter1, _, position ->
            val order = adapter1.data[position] as MyShopOrder
            openOrderDetail(order)
        }
        adapter.setOnItemChildClickListener { adapter1, view, position ->
            val order = adapter1.data[position] as MyShopOrder
            when (view?.id) {
                2131296564 -> {
                    // this child view has no click action
                }

                // Status 0 or 1 makes the left button cancel the order. Status 3 or 4 makes it
                // open the order's expUrl page.
                R.id.tv_my_order_left -> {
                    if (order.status == 0 || order.status == 1) {
                        showCancelConfirm(position,order.orderNo!!)
                    }
                    if ( order.status == 3 || order.status == 4) {
                        WebJumpUtils.openWebviewWithTag(activity!!, order.expUrl,"","")
                    }
                }

                R.id.tv_my_order_right -> {
                    // The amount is stored before the status check, so it changes even when no
                    // payment starts.
                    shouldPayAmount = order.shouldPayAmount ?: 0.0
                    if (order.status == 0 || order.status == 1) {
                        payOrderNo = order.orderNo!!
                        keyValueList.clear()
                        addGoodsInfo(order.goodsInfoList)
                        // The amount row always comes after the goods rows.
                        keyValueList.add(KeyValue("支付金额：", order.totalMoney + "元",""))
                        clickPosition = position
                        val params = HashMap<String, String>()
                        params["orderType"] = orderType
                        params["orderNo"] = order.orderNo!!
                        // Asks the base class for payment channels, using orderType "goods" and
                        // this order number.
                        fetchPaymentChannels(params)
                    }
                    // Only status 4 makes the right button confirm receipt.
                    if (order.status == 4) {
                        showReceiptConfirm(order.orderNo!!,position)
                    }
                }
            }
        }
        adapter.setOnLoadMoreListener {
            // The page is advanced before the request, and onError steps it back if the request
            // fails.
            page++
            loadOrders()
        }
    }

    /**
     * Runs on the main thread because it starts an activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun EventCall(data: MyShopOrder) {
        // Every tab gets the post; only the one whose list holds this very order opens it.
        if (adapter.data.any { it === data }) openOrderDetail(data)
    }

    private fun openOrderDetail(order: MyShopOrder) {
        val intent = Intent(activity!!, MyShopDetailActivity::class.java)
        intent.putExtra("orderNo", order.orderNo)
        startActivity(intent)
    }

    override fun initData() {
        super.initData()
        loadOrders()
    }

    fun loadOrders() {
        // The spinner is also shown for load-more requests, and both onNext and onError hide it.
        sr_refresh_shop.isRefreshing = true
        val params = HashMap<String?, String>()
        params["status"] = status
        params["page"] = page.toString()
        HttpUtil.getData(
            "goods/orderList",
            params,
            MyShopOrderList::class.java
        ).subscribe(object : HttpObserver<MyShopOrderList>() {
            override fun onNext(t: MyShopOrderList) {
                if (refreshing) t.list = null
                sr_refresh_shop.isRefreshing = false
                // Clearing on page 1 makes a reload replace the rows instead of appending to them.
                if (page == 1) adapter.data.clear()
                if (t.list != null) adapter.addData(t.list!!)
                // The placeholder appears only when the server reports page 1 with count 0.
                // Otherwise the local page is compared with t.pages. With pages = 3, loading page
                // 3 ends load-more and turns it off, while loading page 2 completes it and keeps
                // it on.
                if (t.page == 1 && t.count == 0) adapter.emptyView = EmptyViewFactory.createEmptyView(
                    activity!!,
                    R.mipmap.no_cow,
                    "暂无数据"
                )
                else if (page == t.pages) {
                    adapter.loadMoreEnd(false)
                    adapter.setEnableLoadMore(false)
                } else {
                    adapter.setEnableLoadMore(true)
                    adapter.loadMoreComplete()
                }
            }

            override fun onError(e: Throwable) {
                sr_refresh_shop.isRefreshing = false
                ToastUtils.showToast(activity!!, e.message ?: "")
                // Only a failed first page swaps in the placeholder. A failed later page keeps the
                // rows already shown, steps back to the last page loaded and shows the footer's retry.
                if (page == 1) adapter.emptyView = EmptyViewFactory.createEmptyView(
                    activity!!,
                    0,
                    "暂无记录"
                ) else {
                    page--
                    adapter.loadMoreFail()
                }
            }

            override fun onFinish() {
                super.onFinish()
                startActivity(Intent(activity!!, PwdLoginActivity::class.java))
            }
        })
    }
    private fun addGoodsInfo(list: ArrayList<MyShopGoods>){
        for (i in list.indices) {
            val goods = list[i]
            // For example, an item with count 2 gives the row (goodsName, "x2", "").
            keyValueList.add(KeyValue(goods.goodsName, "x" + goods.count.toString(), ""))
        }
    }

    private fun showCancelConfirm(position: Int,orderNo: String){
        dialog = PromptDialog(activity!!).setContent("确认取消订单？").setLeftButton("否", object : PromptDialog.ClickListener {
            override fun onClick() {
                if (dialog.isShowing) dialog.dismiss()
            }
        }).setRightButton("是", object : PromptDialog.ClickListener {
            override fun onClick() {
                // The isShowing check means a second tap after dismiss cannot send a second
                // cancel.
                if (dialog.isShowing) {
                    dialog.dismiss()
                    cancelOrder(position,orderNo)
                }
            }
        })
        dialog.show()
    }

    fun cancelOrder(position: Int,orderNo: String){
        val params = HashMap<String?, String>()
        params["orderNo"] = orderNo
        showLoading("")
        HttpUtil.postData(
            "goods/cancelOrder",
            params,
            UserAddress::class.java
        ).subscribe(object :HttpObserver<UserAddress>(){
            override fun onNext(data: UserAddress) {
                hideLoading()
                ToastUtils.showToast(activity!!, "取消成功")
                // The row is removed at its tapped position for immediate feedback, and then page
                // 1 is reloaded to refill the list.
                adapter.remove(position)
                page = 1
                loadOrders()
            }
            override fun onError(e: Throwable) {
                hideLoading()
                ToastUtils.showToast(activity!!, e.message.toString())
            }
            override fun onFinish() {
                super.onFinish()
                startActivity(Intent(activity!!, PwdLoginActivity::class.java))
            }
        })
    }

    /**
     * Marks the channel as "goods" and opens PayDialog. Its callback ignores the card id and name,
     * and submits payOrderNo with the dialog's payCode and the tag "myshopList".
     */
    override fun onPayChannelLoaded(t: PayChannel) {
        t.payType = "goods"
        dialogPay = PayDialog(activity!!, t)
        dialogPay.setPayCallback(object : PayDialog.PayCallback {
            override fun onPay(bankCardId: String, bankCardName: String) {
                submitRecharge(payOrderNo, "goods", dialogPay.payCode,"myshopList")
            }
        })
        dialogPay.show()
    }

    override fun onByeanLoaded(bean: Byean) {
        // Both orderNo and mobile must be non-null, because !! throws otherwise.
        showPayDialog(bean.orderNo!!, bean.mobile!!)
    }

    private fun showPayDialog(orderNo: String, mobile: String) {
        // The code dialog is built on the UI thread, whichever thread delivers this hook.
        activity!!.runOnUiThread {
            inputCodeDialog = PayCodeDialog(
                activity!!,
                dialogPay.bitmap,
                dialogPay.payName,
                shouldPayAmount.toString(),
                mobile
            )
            inputCodeDialog.setOkListener(VerifyCodeListener { str, code ->
                val params = HashMap<String, String>()
                params["token"] = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                params["client"] = "Android"
                params["appVersion"] = AppInfo.appVersion
                params["verifyCode"] = code
                // This uses the orderNo argument from the Byean, not the payOrderNo field.
                params["payOrderNo"] = orderNo
                submitFuiouRecharge(params)
            })

            inputCodeDialog.setCancelListener(StringResultListener { str, code ->
                activity!!.finish()
                val intent = Intent(activity!!, MyShopDetailActivity::class.java)
                // Cancelling opens the detail screen for the order whose pay button was tapped.
                intent.putExtra("orderNo", payOrderNo)
                startActivity(intent)
            })
            inputCodeDialog.show()
        }
    }

    override fun onPayBeanLoaded(t: PayBean) {
        activity!!.finish()
        // Opens the payResult page in a web view with the tag "myshopList".
        WebJumpUtils.openWebview(activity!!, t.payResult,"myshopList")
    }

    override fun showError(msg: String) {
        ToastUtils.showToast(activity!!, msg)
    }

    override fun onResume() {
        super.onResume()
        // Each resume clears the rows and reloads from page 1.
        adapter.data.clear()
        page = 1
        loadOrders()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible reloads with the current page value, and hiding does nothing.
        if (hidden)return else loadOrders()
    }
    private fun showReceiptConfirm(orderNo: String,position : Int){

        dialog_confirm = PromptDialog(activity!!).setContent("确认收货？").setRightButton("是", object : PromptDialog.ClickListener{
            override fun onClick() {
                // Confirming dismisses the dialog and posts goods/confirmReceipt. Unlike the
                // cancel dialog, it has no showing check around the request.
                if (dialog_confirm.isShowing) dialog_confirm.dismiss()
                val params = HashMap<String?, String>()
                params["orderNo"] = orderNo
                HttpUtil.postData(
                    "goods/confirmReceipt",
                    params,
                    CommonBean::class.java
                ).subscribe(object : HttpObserver<CommonBean>(){
                    override fun onNext(t: CommonBean) {
                        if (status == ""){
                            page = 1
                            loadOrders()
                        }else {
                            // The row is removed at the position tapped when the dialog opened.
                            adapter.remove(position)
                            // When the last row is gone, a full refresh lets the adapter redraw
                            // its empty state.
                            if (adapter.data.size == 0)adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils.showToast(activity!!, e.message ?: "")
                    }
                })

            }
        }).setLeftButton("否", object :PromptDialog.ClickListener{
            override fun onClick() {
                if (dialog_confirm.isShowing) dialog_confirm.dismiss()
            }

        })
        dialog_confirm.show()
    }
    override fun onDetach() {
        super.onDetach()
        // This unregister pairs with the registration in initView.
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_all_shop_fragment_new
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
