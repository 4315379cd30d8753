/*
 * Shows one shop order's details and runs the actions a user can take on it: cancel, delete,
 * confirm receipt, request a refund and pay. loadOrderDetail fetches the order with the parameters
 * read in initListener and stores the response in detail and status. It then fills the header,
 * address and refund rows, the package list, the status-specific cost list (buildDetailList) and
 * the bottom action bar (updateStatusView). The detail is reloaded on every onResume, after a
 * successful receipt confirmation and when a countdown ends, so the screen follows the server's
 * state. Payment runs through inherited calls and the overrides below that receive their results:
 * a channel dialog, a recharge, a verification-code dialog, then a web page.
 */
package com.mivetia.rancher.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.MyOrderListAdapter
import com.mivetia.rancher.adapter.MyOrderShopCostAdapter
import com.mivetia.rancher.bean.Byean
import com.mivetia.rancher.bean.CommonBean
import com.mivetia.rancher.bean.KeyValue
import com.mivetia.rancher.bean.MyShopOrderDetail
import com.mivetia.rancher.bean.MyShopOrderList
import com.mivetia.rancher.bean.PayBean
import com.mivetia.rancher.bean.PayChannel
import com.mivetia.rancher.bean.UserAddress
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.FormatCountDownTimer
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import unnamed.BaseTradeActivity
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.PromptDialog
import unnamed.StringResultListener
import unnamed.VerifyCodeListener
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * The activity is its own click listener for the bottom action buttons; onClick routes them by
 * view id.
 */
class MyShopDetailActivity : BaseTradeActivity(), View.OnClickListener {

    /**
     * Request parameters for the detail call; "orderNo" is always present once initListener has
     * run.
     */
    lateinit var maps: HashMap<String, String>
    /**
     * Order number sent to every action endpoint and used as the payment order number.
     */
    lateinit var order: String
    /**
     * Latest detail response. onPayChannels and the refund button read it, so both need at least
     * one successful load first.
     */
    lateinit var detail: MyShopOrderDetail
    /**
     * Each confirmation dialog is kept in a field so its own button listeners can check isShowing
     * and dismiss it.
     */
    lateinit var dialogDel: PromptDialog
    lateinit var dialogConform: PromptDialog
    lateinit var dialog: PromptDialog
    override fun getLayoutId(): Int = R.layout.activity_my_shop_detail
    /**
     * Created once on the first successful load and reused afterwards; only its data is replaced
     * on reload.
     */
    private var orderListAdapter: MyOrderListAdapter? = null
    /**
     * Rebuilt on every load by buildDetailList and then attached to the info list.
     */
    private lateinit var adapterShopOrderCost: MyOrderShopCostAdapter

    /**
     * Server status code parsed to Int; it is compared against the companion's status codes.
     */
    var status = 0
    /**
     * Copied from isShowTui; in the shipped status, a value of 1 shows the ll_nodeliver bar.
     */
    var tuiState = 0
    /**
     * Set only in buildCostList. showInputCodeDialog shows it as the amount, so for other statuses
     * it keeps its previous value (0.0 at start).
     */
    private var shouldPayAmount: Double = 0.toDouble()
    /**
     * Taken from titleLable and passed back to the list screen and the refund screen; it stays
     * empty until a load succeeds.
     */
    private var title = ""


    /**
     * Created only in showInputCodeDialog. The handler below reads it, and it only receives a
     * message from this dialog's cancel listener, so the dialog exists by then.
     */
    private lateinit var inputCodeDialog: PayCodeDialog
    /**
     * Any message closes both payment dialogs if they are open. The code dialog's cancel listener
     * sends message 0 here, so cancelling the code step also drops the channel dialog.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (dialogPayWay.isShowing) {
                dialogPayWay.dismiss()
            }
            if (inputCodeDialog.isShowing) {
                inputCodeDialog.dismiss()
            }
        }
    }

    /**
     * Sets the title to "详情", sends the back button to handleBack, and routes the order-action
     * buttons to onClick.
     */
    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_title).text = "详情"
        findViewById<LinearLayout>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                handleBack()
            }

        })
        findViewById<TextView>(R.id.tv_cancel_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_conform_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_del_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reback_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pay_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pay_order).setOnClickListener(this)

    }

    /**
     * Takes the order number from a plain "orderNo" extra when one is present. Otherwise it reads
     * a serialized "maps" parameter map, and then the map must contain "orderNo" or the !! throws.
     */
    override fun initListener() {
        super.initListener()
        if (intent.hasExtra("orderNo")) {
            order = intent.getStringExtra("orderNo")
            maps = HashMap()
            maps["orderNo"] = intent.getStringExtra("orderNo")
        } else {
            maps = intent.getSerializableExtra("maps") as HashMap<String, String>
            order = maps["orderNo"]!!
        }
    }

    override fun onRefresh(str: String) {

    }

    override fun onRechargeError(msg: String) {
        ToastUtils.showToast(this, msg)
    }

    /**
     * Fills the channel object from the loaded detail and opens the pay dialog. num is the number
     * of goods entries, not the sum of their counts: two entries with counts 2 and 3 give "2"
     * here, but an item count of "5" in the cost list.
     */
    override fun onPayChannels(t: PayChannel) {
        t.payType = "goods"
        t.hongbaoId = detail.hongbaoMoney!!
        t.goosId = detail.id.toString()
        t.orderNo = detail.orderNo!!
        t.num = detail.goodsInfoList!!.size.toString()

        dialogPayWay = PayDialog(this, t)
        dialogPayWay.setPayCallback(object : PayDialog.PayCallback {
            override fun onPay(bankCardId: String, bankCardName: String) {
                showLoading("")
                // Starts the recharge for this order with type "goods" and the code chosen in the
                // dialog. The result comes back in onRechargeResult or onRechargeError.
                recharge(
                    order,
                    "goods",
                    dialogPayWay.payCode,
                    "myshopList",
                    ""
                )
            }

        })
        dialogPayWay.show()
    }

    /**
     * A successful recharge step returns the mobile number that the verification-code dialog
     * shows; a null mobile throws.
     */
    override fun onRechargeResult(data: Byean) {
        val mobile = data.mobile!!
        showInputCodeDialog(mobile)
    }

    /**
     * Closes this screen and opens the payment web page with the returned payResult, tagged with
     * the order number and "shop_toPay".
     */
    override fun onFuiouResult(t: PayBean, order: String) {
        finish()
        WebJumpUtils.openWebviewWithParams(
            this@MyShopDetailActivity,
            t.payResult,
            order,
            "",
            "shop_toPay",
            ""
        )
    }


    /**
     * Reloads on every resume, so coming back from the refund or payment screens shows the current
     * state.
     */
    override fun onResume() {
        super.onResume()
        loadOrderDetail()
    }

    /**
     * Stops any running countdown so its finish callback cannot trigger a reload after the screen
     * is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdown?.cancel()
    }

    private fun loadOrderDetail() {
        // Hides the timer row and stops its countdown up front, so a reload whose status needs no
        // countdown does not keep the previous one visible or running.
        findViewById<LinearLayout>(R.id.ll_timer)?.setVisibility(View.GONE)
        countdown?.cancel()
        // Loads the order with the parameters in maps. The observer's onNext fills the whole
        // screen, onError shows the message, and onFinish opens the password login screen.
        HttpUtil.getData(
            "goods/getGoodsOrderDtail", maps,
            MyShopOrderDetail::class.java
        ).subscribe(object : HttpObserver<MyShopOrderDetail>() {
            @SuppressLint("SetTextI18n")
            override fun onNext(t: MyShopOrderDetail) {
                // status, tuiState and title are stored before anything else, because
                // buildDetailList, updateStatusView and handleBack read them rather than the
                // response.
                detail = t
                status = t.status.toInt()
                tuiState = t.isShowTui
                title = t.titleLable!!

                // The tips bar is only ever switched on here, and only for non-empty text; a null
                // topTips throws.
                val tips = t.topTips!!
                if (tips.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tips).text = t.topTips
                }
                findViewById<TextView>(R.id.tv_order_sstate_des).text = t.statusStr
                val statusImg = t.statusImg
                if (statusImg != null) {
                    ImageLoader.loadImageFromFragment(
                        this@MyShopDetailActivity,
                        findViewById<ImageView>(R.id.iv_detail_statusImg), statusImg
                    )
                }
                // For unpaid (1) and paid-waiting (0) orders with a positive lockTime, the timer
                // counts down lockTime seconds. For example, a lockTime of 90 runs a 90,000 ms
                // countdown.
                if ((status == Companion.getStatusUnpaidValue()
                            || status == Companion.getStatusPendingValue())
                    && t.lockTime > 0
                ) {
                    //截止支付时间
                    findViewById<LinearLayout>(R.id.ll_timer)?.setVisibility(View.VISIBLE)
                    startCountdown(t.lockTime)
                }

                // For orders waiting for receipt, the countdown runs to the auto-confirm time,
                // parsed as "yyyy-MM-dd HH:mm:ss". If that time is two hours ahead, the difference
                // is 7,200,000 ms, which gives 7200 seconds. A time already past starts no timer,
                // and unparseable text makes parse throw.
                if (status == Companion.getStatusToReceiveValue()) {
                    // 获取截止时间字符串
                    val autoConfirmReceiptTime = t.autoConfirmReceiptTime

                    // 检查截止时间是否有效
                    if (!autoConfirmReceiptTime.isNullOrEmpty()) {
                        // 定义日期格式化对象
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

                        // 将截止时间字符串转换为 Calendar 对象
                        val endTime = Calendar.getInstance()
                        // The parsed time is read in the device's default time zone; the CHINA
                        // locale only affects how the pattern is parsed.
                        endTime.time = sdf.parse(autoConfirmReceiptTime)

                        // 获取当前时间
                        val currentTime = Calendar.getInstance()

                        // 检查当前时间是否在截止时间之前
                        if (endTime.after(currentTime)) {
                            // 显示倒计时组件
                            findViewById<LinearLayout>(R.id.ll_timer)?.setVisibility(View.VISIBLE)
                            // 计算倒计时时间
                            val timeoutSeconds = (endTime.timeInMillis - currentTime.timeInMillis) / 1000
                            // 启动倒计时
                            startCountdown(timeoutSeconds)
                        }
                    }
                }

                findViewById<TextView>(R.id.tv_use_name).text = t.addresseeName
                findViewById<TextView>(R.id.tv_user_tel).text = t.addresseePhone
                findViewById<TextView>(R.id.tv_update_address).text = t.addressDetail



                findViewById<TextView>(R.id.tv_refundTotalAmountLable).text = t.refundTotalAmountLable
                findViewById<TextView>(R.id.tv_to_money).text = t.refundTotalAmountStr
                findViewById<TextView>(R.id.tv_refundFrozenLable1).text = t.refundFrozenLable
                findViewById<TextView>(R.id.tv_refundFrozen1).text = t.refundFrozenStr
                findViewById<TextView>(R.id.tv_refundBlanceLable).text = t.refundBlanceLable
                findViewById<TextView>(R.id.tv_refundBlance).text = t.refundBlanceStr
                findViewById<TextView>(R.id.tv_refundHongbaoLable1).text = t.refundHongbaoLable
                findViewById<TextView>(R.id.tv_refundHongbao).text = t.refundHongbaoStr
                findViewById<TextView>(R.id.tv_refundMoneyLable1).text = t.refundMoneyLable
                findViewById<TextView>(R.id.tv_refundMoney1).text = t.refundMoneyStr
                if (t.refundFrozen != null && t.refundFrozen!!.toDouble() > 0) {
                    findViewById<RelativeLayout>(R.id.rl_refundFrozen).visibility = View.VISIBLE
                }
                if (t.refundBlance != null && t.refundBlance!!.toDouble() > 0) {
                    findViewById<RelativeLayout>(R.id.rl_refundBlance).visibility = View.VISIBLE
                }
                if (t.hongbaoMoney != null && t.hongbaoMoney!!.toDouble() > 0) {
                    findViewById<RelativeLayout>(R.id.rl_hongbao).visibility = View.VISIBLE
                }

                // The adapter is built with the status of the first load only. Its child-click
                // listener opens the logistics page (expUrl) of the tapped package.
                if (orderListAdapter == null) {
                    orderListAdapter =
                        MyOrderListAdapter(R.layout.item_my_order_list_layout, t.status)
                    orderListAdapter!!.setOnItemChildClickListener(object :
                        BaseQuickAdapter.OnItemChildClickListener {
                        override fun onItemChildClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ) {
                            if (view.id == R.id.tv_logistics) {
                                WebJumpUtils.openCommentWebview(
                                    this@MyShopDetailActivity,
                                    orderListAdapter!!.getItem(position)!!.expUrl, ""
                                )
                            }
                        }
                    })
                    findViewById<RecyclerView>(R.id.rv_list_goods).layoutManager =
                        LinearLayoutManager(this@MyShopDetailActivity)
                    findViewById<RecyclerView>(R.id.rv_list_goods).adapter = orderListAdapter
                }
                // Old packages are cleared before the new ones are added, so reloads do not
                // duplicate rows; a null packages list leaves the list empty.
                orderListAdapter!!.data.clear()
                findViewById<TextView>(R.id.tv_orderr).text = "订单编号:" + t.orderNo
                t.packages?.let { orderListAdapter!!.addData(it) }
                // The cost list comes before updateStatusView, and both read the status field that
                // was set above.
                buildDetailList(t)

                updateStatusView(status)

            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(this@MyShopDetailActivity, e.message ?: "")
            }

            // This override opens the login screen whenever the observer's onFinish runs.
            override fun onFinish() {
                super.onFinish()
                startActivity(Intent(this@MyShopDetailActivity, PwdLoginActivity::class.java))
            }
        })
    }

    /**
     * Builds the cost rows for unpaid, paid-waiting, prepared and timed-out orders. The order is:
     * submit time, goods total, coupon and subsidy rows, express fee, then the optional hongbao,
     * balance and credit rows, and last the summary row.
     */
    private fun buildCostList(list: ArrayList<KeyValue>, detail: MyShopOrderDetail) {
        findViewById<LinearLayout>(R.id.ll_goods_addre1).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.tv_refund_state).visibility = View.GONE

        // Each KeyValue is label, value and a row type. An empty type is a plain row; the hongbao
        // row uses the adapter's highlight type.
        val item1 = KeyValue(detail.submitTimeLable, detail.submitTime, "")
        val item5 = KeyValue(detail.totalMoneyLable, detail.goodsMoneyStr, "")
        val item6 = KeyValue(detail.expressFeeLable, detail.expressFeeStr, "")
        val item7 =
            KeyValue(detail.hongbaoMoneyLable, detail.hongbaoMoneyStr, MyOrderShopCostAdapter.getTypeHighlight().toString())
        // The summary row carries the placeholder text "total". The real amount and its label go
        // to the adapter through setTotal and setPrice below.
        val item8 = KeyValue("total", "total", MyOrderShopCostAdapter.getTypeSummary().toString())
        val item9 = KeyValue(detail.balancePayMoneyLable, detail.balancePayMoneyStr, "")
        val item10 = KeyValue(detail.creditPayMoneyLable, detail.creditPayMoneyStr, "")

        list.add(item1)
        list.add(item5)

        //优惠券处理
        addCouponItems(list, detail)

        list.add(item6)

        // Optional rows are added only for amounts above zero; a null amount throws through !!.
        if (detail.hongbaoMoney!!.toDouble() > 0) {
            list.add(item7)
        }
        if (detail.balancePayMoney!!.toDouble() > 0) {
            list.add((item9))
        }
        if (detail.creditPayMoney!!.toDouble() > 0) {
            list.add((item10))
        }
        list.add(item8)


        adapterShopOrderCost = MyOrderShopCostAdapter(list)
        adapterShopOrderCost.setTotal(detail.shouldPayAmountStr ?: "")
        adapterShopOrderCost.setPrice(detail.shouldPayAmountLabel ?: "")

        // The item count is the sum of each goods entry's count. For example, entries with counts
        // 2 and 3 give "5"; no entries gives "0".
        var count = 0
        if (detail.goodsInfoList != null && detail.goodsInfoList!!.size > 0) {
            for (g in detail.goodsInfoList!!) {
                count += g.count
            }
        }
        // Stored for the verification-code dialog, which shows this amount during payment.
        shouldPayAmount = detail.shouldPayAmount
        adapterShopOrderCost.setItemCount("" + count)
    }

    /**
     * Appends the coupon row and the goods-subsidy row that every status branch inserts into its
     * list.
     */
    private fun addCouponItems(
        list: ArrayList<KeyValue>,
        detail: MyShopOrderDetail
    ) {
        // A missing string counts as empty and a missing amount as 0.0, so either one hides the
        // coupon row.
        val couponAmountStr = detail.couponAmountStr ?: ""
        val couponAmount = detail.couponAmount ?: 0.0

        val item2 = KeyValue(detail.couponLable, detail.couponAmountStr, "")
        val item3 = KeyValue(detail.goodsSubsidyLable, detail.goodsSubsidyAmountStr, "")

        // 优惠券展示
        if (couponAmountStr.isNotEmpty() && BigDecimal(couponAmount).setScale(2, RoundingMode.HALF_DOWN) > BigDecimal(
                "0.00"
            )
        ) {
            list.add(item2)
            Log.e("Main", "添加了，str:${couponAmountStr}")
        }
        // 商品补贴
        if (detail.goodsSubsidyDiscount != null && detail.goodsSubsidyAmount != null) {
            // The subsidy row depends only on both subsidy fields being present, not on their
            // values.
            list.add(item3)
        }
    }

    /**
     * Picks the rows for the current status and attaches the resulting adapter to rv_list_infos.
     * Codes 1, 0, 3 and 5 share buildCostList. 2, 6, 8, 4 and 7 each have their own branch, and
     * any other code leaves the list empty.
     */
    private fun buildDetailList(detail: MyShopOrderDetail) {
        val list = ArrayList<KeyValue>()
        if (status == statusUnpaid || status == statusPaidWaiting || status == statusPrepared || status == statusTimeout) {
            buildCostList(list, detail)
        } else if (status == statusShipped) {
            // For shipped orders, the pay time comes after the submit time, and the coupon rows
            // come before the goods total, unlike in buildCostList.
            findViewById<LinearLayout>(R.id.ll_goods_addre1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tv_refund_state).visibility = View.GONE
            val item1 = KeyValue(detail.submitTimeLable, detail.submitTime, "")
            val item2 = KeyValue(detail.payTimeLable, detail.payTime, "")
            val item5 = KeyValue(detail.totalMoneyLable, detail.goodsMoneyStr, "")
            val item6 = KeyValue(detail.expressFeeLable, detail.expressFeeStr, "")
            val item7 =
                KeyValue(detail.hongbaoMoneyLable, detail.hongbaoMoneyStr, MyOrderShopCostAdapter.getTypeHighlight().toString())
            val item8 = KeyValue("total", "total", MyOrderShopCostAdapter.getTypeSummary().toString())
            val item10 = KeyValue(detail.creditPayMoneyLable, detail.creditPayMoneyStr, "")
            val item9 = KeyValue(detail.balancePayMoneyLable, detail.balancePayMoneyStr, "")
            val item11 = KeyValue(detail.realPayMoneyLable, detail.realPayMoneyStr, "")

            // The row order here is: times, coupons, goods total, express fee, then optional
            // hongbao, credit, balance and real-pay rows, and finally the summary.
            list.add(item1)
            list.add(item2)

            // 优惠券
            addCouponItems(list, detail)

            list.add(item5)
            list.add(item6)

            if (detail.hongbaoMoney!!.toDouble() > 0) {
                list.add(item7)
            }

            if (detail.creditPayMoney!!.toDouble() > 0) {
                list.add((item10))
            }

            if (detail.balancePayMoney!!.toDouble() > 0) {
                list.add(item9)
            }
            if(detail.realPayMoney!!.toDouble() > 0){
                list.add(item11)
            }
            list.add(item8)

            // Total, label and item count are set the same way as in buildCostList, but
            // shouldPayAmount is left unchanged.
            adapterShopOrderCost = MyOrderShopCostAdapter(list)
            adapterShopOrderCost.setTotal(detail.shouldPayAmountStr ?: "")
            adapterShopOrderCost.setPrice(detail.shouldPayAmountLabel ?: "")

            var count = 0
            if (detail.goodsInfoList != null && detail.goodsInfoList!!.size > 0) {
                for (g in detail.goodsInfoList!!) {
                    count += g.count
                }
            }
            adapterShopOrderCost.setItemCount("" + count)
        } else if (status == statusRefunded) {
            //退款成功
            findViewById<LinearLayout>(R.id.ll_goods_addre1).visibility = View.GONE
            // For refunded orders, the address block is hidden and the refund-state block is shown
            // instead. The rows are only times and coupons, with no summary row.
            findViewById<LinearLayout>(R.id.tv_refund_state).visibility = View.VISIBLE

            // Refund apply and finish times follow the submit and pay times and the coupon rows.
            val item1 = KeyValue(detail.submitTimeLable, detail.submitTime, "")
            val item2 = KeyValue(detail.payTimeLable, detail.payTime, "")
            val item7 = KeyValue(detail.refundApplyTimeLable, detail.refundApplyTime, "")
            val item8 = KeyValue(detail.refundFinishTimeLable, detail.refundFinishTime, "")

            list.add(item1)
            list.add(item2)

            // 优惠券
            addCouponItems(list, detail)

            list.add(item7)
            list.add(item8)


            // Total, price and item count are still passed to the adapter, even though this list
            // has no summary row.
            adapterShopOrderCost = MyOrderShopCostAdapter(list)
            adapterShopOrderCost.setTotal(detail.shouldPayAmountStr ?: "")
            adapterShopOrderCost.setPrice(detail.shouldPayAmountLabel ?: "")

            var count = 0
            if (detail.goodsInfoList != null && detail.goodsInfoList!!.size > 0) {
                for (g in detail.goodsInfoList!!) {
                    count += g.count
                }
            }
            adapterShopOrderCost.setItemCount("" + count)
        } else if (status == statusRefunding) {
            //退款中
            findViewById<LinearLayout>(R.id.ll_goods_addre1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tv_refund_state).visibility = View.GONE
            // For refunding orders, the list shows times, coupons and the refund total, then each
            // refund part and the real-pay amount only when above zero. None of these amounts may
            // be null.
            val item1 = KeyValue(detail.submitTimeLable, detail.submitTime, "")
            val item2 = KeyValue(detail.payTimeLable, detail.payTime, "")
            val item3 = KeyValue(detail.refundApplyTimeLable, detail.refundApplyTime, "")
            val item4 = KeyValue(detail.refundTotalAmountLable, detail.refundTotalAmountStr, "")
            val item5 = KeyValue(detail.refundFrozenLable, detail.refundFrozenStr, "")
            val item6 = KeyValue(detail.refundBlanceLable, detail.refundBlanceStr, "")
            val item7 = KeyValue(detail.refundHongbaoLable, detail.refundHongbaoStr, "")
            val item8 = KeyValue(detail.refundMoneyLable, detail.refundMoneyStr, "")
            val item9 = KeyValue(detail.realPayMoneyLable, detail.realPayMoneyStr, "")

            list.add(item1)
            list.add(item2)

            // 优惠券
            addCouponItems(list, detail)

            list.add(item3)
            list.add(item4)

            if (detail.refundFrozen!!.toDouble() > 0) {
                list.add(item5)
            }

            if (detail.refundBlance!!.toDouble() > 0) {
                list.add(item6)
            }

            if (detail.refundHongbao!!.toDouble() > 0) {
                list.add(item7)
            }
            if (detail.refundMoney!!.toDouble() > 0) {
                list.add(item8)
            }
            if (detail.realPayMoney!!.toDouble() > 0) {
                list.add(item9)
            }

            // This branch builds the adapter from the list alone, with no total, price or item
            // count set.
            adapterShopOrderCost = MyOrderShopCostAdapter(list)
        } else if (status == statusToReceive) {
            //待收货
            findViewById<LinearLayout>(R.id.ll_goods_addre1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tv_refund_state).visibility = View.GONE
            // Orders waiting for receipt show no pay-time row. The coupon rows come after the
            // goods total, as in buildCostList.
            val item1 = KeyValue(detail.submitTimeLable, detail.submitTime, "")
            val item5 = KeyValue(detail.totalMoneyLable, detail.goodsMoneyStr, "")
            val item6 = KeyValue(detail.expressFeeLable, detail.expressFeeStr, "")
            val item7 =
                KeyValue(detail.hongbaoMoneyLable, detail.hongbaoMoneyStr, MyOrderShopCostAdapter.getTypeHighlight().toString())
            val item8 = KeyValue("total", "total", MyOrderShopCostAdapter.getTypeSummary().toString())
            val item10 = KeyValue(detail.creditPayMoneyLable, detail.creditPayMoneyStr, "")
            val item9 = KeyValue(detail.balancePayMoneyLable, detail.balancePayMoneyStr, "")
            val item11 = KeyValue(detail.realPayMoneyLable, detail.realPayMoneyStr , "")

            // Order: submit time, goods total, coupons, express fee, optional hongbao, credit,
            // balance and real-pay rows, then the summary.
            list.add(item1)
            list.add(item5)

            // 优惠券
            addCouponItems(list, detail)

            list.add(item6)

            if (detail.hongbaoMoney!!.toDouble() > 0) {
                list.add(item7)
            }
            if(detail.creditPayMoney!!.toDouble() > 0){
                list.add(item10)
            }
            if(detail.balancePayMoney!!.toDouble() > 0){
                list.add(item9)
            }
            if(detail.realPayMoney!!.toDouble() > 0){
                list.add(item11)
            }

            list.add(item8)


            adapterShopOrderCost = MyOrderShopCostAdapter(list)
            adapterShopOrderCost.setTotal(detail.shouldPayAmountStr ?: "")
            adapterShopOrderCost.setPrice(detail.shouldPayAmountLabel ?: "")

            var count = 0
            if (detail.goodsInfoList != null && detail.goodsInfoList!!.size > 0) {
                for (g in detail.goodsInfoList!!) {
                    count += g.count
                }
            }
            adapterShopOrderCost.setItemCount("" + count)
        } else if (status == statusCompleted) {
            //已完成
            findViewById<LinearLayout>(R.id.ll_goods_addre1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tv_refund_state).visibility = View.GONE
            // Completed orders add the pay time and success time before the goods total, then
            // follow the same optional-row pattern.
            val item1 = KeyValue(detail.submitTimeLable, detail.submitTime, "")
            val item2 = KeyValue(detail.payTimeLable, detail.payTime, "")
            val item3 = KeyValue(detail.successTimeLable, detail.successTime, "")
            val item5 = KeyValue(detail.totalMoneyLable, detail.goodsMoneyStr, "")
            val item6 = KeyValue(detail.expressFeeLable, detail.expressFeeStr, "")
            val item7 =
                KeyValue(detail.hongbaoMoneyLable, detail.hongbaoMoneyStr, MyOrderShopCostAdapter.getTypeHighlight().toString())
            val item8 = KeyValue("total", "total", MyOrderShopCostAdapter.getTypeSummary().toString())
            val item9 = KeyValue(detail.balancePayMoneyLable, detail.balancePayMoneyStr, "")
            val item10 = KeyValue(detail.creditPayMoneyLable, detail.creditPayMoneyStr, "")
            val item11 = KeyValue(detail.realPayMoneyLable, detail.realPayMoneyStr, "")

            // The three time rows come first, then the goods total and the coupon rows, unlike the
            // order used for orders waiting for receipt.
            list.add(item1)
            list.add(item2)
            list.add(item3)
            list.add(item5)

            // 优惠券
            addCouponItems(list, detail)

            list.add(item6)

            if (detail.hongbaoMoney!!.toDouble() > 0) {
                list.add(item7)
            }

            if (detail.creditPayMoney!!.toDouble() > 0) {
                list.add((item10))
            }

            if (detail.balancePayMoney!!.toDouble() > 0) {
                list.add(item9)
            }
            if (detail.realPayMoney!!.toDouble() > 0) {
                list.add((item11))
            }
            list.add(item8)


            adapterShopOrderCost = MyOrderShopCostAdapter(list)
            adapterShopOrderCost.setTotal(detail.shouldPayAmountStr ?: "")
            adapterShopOrderCost.setPrice(detail.shouldPayAmountLabel ?: "")

            var count = 0
            if (detail.goodsInfoList != null && detail.goodsInfoList!!.size > 0) {
                for (g in detail.goodsInfoList!!) {
                    count += g.count
                }
            }
            adapterShopOrderCost.setItemCount("" + count)
        }

        Log.e("List", "list size:" + list.size)

        // A new layout manager and adapter are set on every load, replacing whatever the previous
        // load attached.
        findViewById<RecyclerView>(R.id.rv_list_infos).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list_infos).adapter = adapterShopOrderCost
    }

    /**
     * Hides all status bars and the bottom container first, so only the ones matching the current
     * status end up visible after a reload.
     */
    private fun updateStatusView(status: Int) {
        findViewById<LinearLayout>(R.id.ll_nodeliver).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_nopay).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_over_time).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_nodeliver).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_notake).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_botttom).visibility = View.GONE
        // Unpaid (1) and paid-waiting (0) share the pay bar. Prepared (3) matches no branch and
        // leaves everything hidden.
        if (status == statusUnpaid || status == statusPaidWaiting) {
            //待付款
            findViewById<LinearLayout>(R.id.ll_nopay).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_botttom).visibility = View.VISIBLE
        } else if (status == statusTimeout) {
            //超时
            findViewById<LinearLayout>(R.id.ll_over_time).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_botttom).visibility = View.VISIBLE
        } else if (status == statusShipped) {
            // A shipped order always shows the bottom container, but the ll_nodeliver bar only
            // appears when tuiState is 1.
            if (tuiState == 1) {
                //待发货
                findViewById<LinearLayout>(R.id.ll_nodeliver).visibility = View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.ll_botttom).visibility = View.VISIBLE
        } else if (status == statusRefunded) {
            //退款
            findViewById<LinearLayout>(R.id.ll_over_time).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_botttom).visibility = View.VISIBLE
        } else if (status == statusToReceive) {
            //去收货
            findViewById<LinearLayout>(R.id.ll_notake).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_conform_order).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_botttom).visibility = View.VISIBLE
        } else if (status == statusCompleted) {
            // Completed orders only hide the confirm button; the bottom container stays hidden
            // from the reset above.
            findViewById<TextView>(R.id.tv_conform_order).visibility = View.GONE
        }
    }

    /**
     * The running timer, kept so a reload or onDestroy can cancel it before a new one starts.
     */
    private var countdown: FormatCountDownTimer? = null

    /**
     * Takes seconds and runs a countdown in milliseconds with a one-second tick, shown in tv_time
     * followed by the suffix text.
     */
    private fun startCountdown(second: Long) {
        //启动倒计时
        val timer = FormatCountDownTimer(this, second * 1000, 1000,
            findViewById<TextView>(R.id.tv_time)
        )
        // The timer is stored before it starts, so loadOrderDetail and onDestroy can always reach
        // the one that is running.
        countdown = timer
        timer.suffix = "后自动关闭"
        timer.setFinishTextRes(R.string.empty)
        timer.setTickColor(R.color.color_fff)

        timer.setListener(object : FormatCountDownTimer.TimerListener {
            override fun onTick(millisUntilFinished: Long) {

            }

            // When the time runs out, the order is reloaded. The new status then decides whether a
            // timer is needed again.
            override fun onFinish() {
                loadOrderDetail()
            }
        })
        timer.start()
    }

    /**
     * Closes the screen and opens MyShopActivity with the current title. Cancel and delete also
     * leave through this method.
     */
    override fun handleBack() {
        finish()
        startActivity(
            Intent(
                this,
                MyShopActivity::class.java
            ).putExtra("title", title)
        )
    }

    /**
     * v is force-unwrapped; only views registered in initView call this.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_cancel_order -> {
                //取消订单
                showCancelDialog(order)
            }
            // Asks before confirming receipt. A successful confirmation reloads the detail in
            // confirmReceipt.
            R.id.tv_conform_order -> { //确认收货
                dialogConform = PromptDialog(this)
                    .setContent("确认收货")
                    .setLeftButton("否", object : PromptDialog.ClickListener {
                        override fun onClick() {
                            if (dialogConform.isShowing) {
                                dialogConform.dismiss()
                            }
                        }
                    })
                    .setRightButton("是", object : PromptDialog.ClickListener {
                        // The isShowing check makes a second tap after dismissal do nothing, so
                        // confirmReceipt is not sent twice from one dialog.
                        override fun onClick() {
                            if (dialogConform.isShowing) {
                                dialogConform.dismiss()
                                confirmReceipt(order)
                            }
                        }
                    })
                dialogConform.show()

            }
            // Same guarded yes/no pattern as the receipt dialog; on "是" the order is deleted.
            R.id.tv_del_order -> {
                dialogDel = PromptDialog(this)
                    .setContent("确认删除")
                    .setLeftButton("否", object : PromptDialog.ClickListener {
                        override fun onClick() {
                            if (dialogDel.isShowing) {
                                dialogDel.dismiss()
                            }
                        }
                    })
                    .setRightButton("是", object : PromptDialog.ClickListener {
                        override fun onClick() {
                            if (dialogDel.isShowing) {
                                dialogDel.dismiss()
                                //删除订单
                                deleteOrder(order)
                            }
                        }
                    })
                dialogDel.show()

            }
            // Opens the refund screen with the whole loaded detail and the title.
            R.id.tv_reback_order -> { //申请退款
                startActivity(
                    Intent(this@MyShopDetailActivity, MyShopApplyRefundActivity::class.java).putExtra(
                        "data",
                        detail
                    ).putExtra("title", title)
                )
            }

            // Requests the payment channels for this order as type "goods"; the result arrives in
            // onPayChannels.
            R.id.tv_pay_order -> { //支付
                val params = HashMap<String, String>()
                params["orderType"] = "goods"
                params["orderNo"] = order
                loadPaymentChannels(params)
            }


        }
    }

    /**
     * Opens the verification-code step, using the channel icon and name from the open pay dialog,
     * the stored shouldPayAmount and the returned mobile number.
     */
    private fun showInputCodeDialog(mobile: String) {
        // Runs on the main thread, whatever thread delivers the recharge result, because the
        // dialog is created and shown here.
        runOnUiThread {

            inputCodeDialog = PayCodeDialog(
                this@MyShopDetailActivity,
                dialogPayWay.bitmap,
                dialogPayWay.payName,
                shouldPayAmount.toString(),
                mobile
            )
            // The entered code is sent with the stored user token, the client name, the app
            // version and this order as payOrderNo; the result comes back in onFuiouResult. The
            // str argument is not used.
            inputCodeDialog.setOkListener(object : VerifyCodeListener {
                override fun onResult(str: String, code: String) {
                    //输入验证码
                    val params = HashMap<String, String>()
                    params["token"] = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                    params["client"] = "Android"
                    params["appVersion"] = AppInfo.appVersion
                    params["verifyCode"] = code
                    params["payOrderNo"] = order
                    submitFuiouRecharge(params, order)
                }
            })
            inputCodeDialog.setCancelListener(object : StringResultListener {
                override fun onResult(str: String, code: String) {
                    // Closes both payment dialogs through the handler rather than directly.
                    handler.sendEmptyMessage(0)
                }
            })
            inputCodeDialog.show()
        }
    }


    /**
     * Guarded yes/no dialog. Only a tap on "是" while the dialog is still showing sends the cancel
     * request.
     */
    private fun showCancelDialog(orderNo: String) {

        dialog = PromptDialog(this)
            .setContent("确认取消订单？")
            .setLeftButton("否", object : PromptDialog.ClickListener {
                override fun onClick() {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                }
            })
            .setRightButton("是", object : PromptDialog.ClickListener {
                override fun onClick() {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                        cancelOrder(orderNo)
                    }
                }
            })
        dialog.show()

    }

    /**
     * Posts the cancel request with a loading indicator. It dismisses the loading in every
     * callback, and after success it shows a toast and returns to the list.
     */
    private fun cancelOrder(orderNo: String) {
        val params = HashMap<String, String>()
        params["orderNo"] = orderNo
        showLoading("")
        HttpUtil.postData("goods/cancelOrder", params, UserAddress::class.java)
            .subscribe(object : HttpObserver<UserAddress>() {
                override fun onNext(data: UserAddress) {
                    dismissLoading()
                    ToastUtils.showToast(
                        this@MyShopDetailActivity,
                        "取消成功"
                    )
                    handleBack()
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    ToastUtils.showToast(this@MyShopDetailActivity, e.message.toString())
                }

                // Like the other observers here, this opens the login screen whenever onFinish
                // runs.
                override fun onFinish() {
                    dismissLoading()
                    super.onFinish()
                    startActivity(Intent(this@MyShopDetailActivity, PwdLoginActivity::class.java))
                }
            })
    }

    /**
     * Posts the delete request without a loading indicator. On success it shows a toast and
     * returns to the list.
     */
    private fun deleteOrder(orderNo: String) {
        val params = HashMap<String, String>()
        params["orderNo"] = orderNo
        HttpUtil.postData("goods/delOrder", params, MyShopOrderList::class.java)
            .subscribe(object : HttpObserver<MyShopOrderList>() {
                override fun onNext(t: MyShopOrderList) {
                    ToastUtils.showToast(this@MyShopDetailActivity, "删除成功")
                    handleBack()
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@MyShopDetailActivity, e.message ?: "")
                }

                override fun onFinish() {
                    super.onFinish()
                    startActivity(Intent(this@MyShopDetailActivity, PwdLoginActivity::class.java))
                }
            })
    }

    /**
     * Posts the receipt confirmation and, on success, reloads the detail so the status, timer and
     * buttons update. No onFinish override is given here.
     */
    fun confirmReceipt(orderNo: String) {
        val params = java.util.HashMap<String, String>()
        params["orderNo"] = orderNo
        HttpUtil.postData("goods/confirmReceipt", params, CommonBean::class.java)
            .subscribe(object : HttpObserver<CommonBean>() {
                override fun onNext(t: CommonBean) {
                    loadOrderDetail()
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@MyShopDetailActivity, e.message ?: "")
                }
            })
    }

    /**
     * Status codes that the branches in this class compare against. They are vars, so each
     * comparison uses whatever value they hold at that moment.
     */
    companion object {
        private var statusUnpaid = 1
        /**
         * Status 2 (paid, waiting for delivery) is statusShipped, whose cost list shows the pay
         * time and amounts; statusPrepared is the one code no other status uses.
         */
        private var statusPaidWaiting = 0
        private var statusShipped = 2
        private var statusRefunding = 8
        private var statusRefunded = 6
        private var statusTimeout = 5
        private var statusToReceive: Int = 4
        private var statusCompleted = 7
        private var statusPrepared = 3

        /**
         * Gives code outside this class read access to three of the status codes;
         * getStatusPendingValue returns the paid-waiting code, 0.
         */
        fun getStatusToReceiveValue(): Int {
            return statusToReceive
        }

        fun getStatusUnpaidValue(): Int {
            return statusUnpaid
        }

        fun getStatusPendingValue(): Int {
            return statusPaidWaiting
        }


    }

}
