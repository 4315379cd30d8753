/*
 * Shows the detail of one cattle investment order and lets the user pay for it or cancel it. The
 * order is fetched with the params taken from the intent, then drawn as a pager of bull cards, a
 * list of cost rows and a grid of action buttons. Unpaid orders also get a countdown and a
 * pay/cancel bar. Paying runs through the BaseTradeActivity callbacks: loadPaymentChannels leads
 * to onPayChannels and the PayDialog, then recharge, onRechargeResult and the PayCodeDialog, then
 * submitFuiouRecharge and onFuiouResult. Every pay or cancel path reads the lateinit detail, so it
 * needs a finished load first.
 */
package com.mivetia.rancher.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.FeedDetailAdapter
import com.mivetia.rancher.adapter.CattleOrderCostAdapter
import com.mivetia.rancher.adapter.ViewListPagerAdapter2
import com.mivetia.rancher.bean.Byean
import com.mivetia.rancher.bean.KeyValue
import com.mivetia.rancher.bean.LableDetail
import com.mivetia.rancher.bean.MyOrderDetail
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
import kotlinx.android.synthetic.main.activity_my_group_bulls_detail.*
import kotlinx.android.synthetic.main.item_my_groups_layout.view.*
import unnamed.BaseTradeActivity
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.PromptDialog
import unnamed.StringResultListener
import unnamed.VerifyCodeListener

class MyGroupBullsDetailActivity : BaseTradeActivity(), View.OnClickListener {

    /**
     * Order status codes compared with MyOrderDetail.orderStatus: 0 is unpaid, 1 is holding, 2 is
     * selling and 100 is completed. Any other value falls through to the empty cost list in
     * renderDetail.
     */
    companion object {
        private var statusNoPay = 0
        private var statusHolding = 1
        private var statusCompleted = 100
        private var statusSelling = 2

        fun getStatusNoPay(): Int = statusNoPay
        fun getStatusSelling(): Int = statusSelling

    }

    /**
     * Confirmation dialog for cancelling. showCancelConfirm creates it again each time, and both
     * of its button listeners read this field, not a local.
     */
    lateinit var dialog: PromptDialog
    /**
     * Stays an empty string unless the intent carries "orderType". It is sent as the orderType
     * field when cancelling.
     */
    private var orderType: String? = ""

    /**
     * Set by handleDetail on each successful load. The pay and cancel clicks and the payment
     * callbacks all read it, so using them before the first load has arrived throws
     * UninitializedPropertyAccessException.
     */
    lateinit var detail: MyOrderDetail

    override fun onRechargeError(msg: String) {
        ToastUtils.showToast(this, msg)
    }

    /**
     * Fills the channel bean for an investment payment. A red-packet id is added only when the
     * order has a non-empty one. The bean is then shown in a PayDialog, whose onPay callback
     * starts recharge with the payment code chosen in that dialog.
     */
    override fun onPayChannels(bean: PayChannel) {
        bean.payType = "investment"
        if (null != detail.hongbaoId && detail.hongbaoId!!.isNotEmpty()) {
            bean.hongbaoId = detail.hongbaoId!!
        }
        bean.goosId = detail.id.toString() + ""
        bean.orderNo = detail.orderNo!!
        dialogPayWay = PayDialog(this, bean)
        dialogPayWay.payCallback = object : PayDialog.PayCallback {
            override fun onPay(bankCardId: String, bankCardName: String) {
                showLoading("")
                // The "myshopList" argument and the empty last argument are passed through to the
                // base recharge call unchanged.
                recharge(detail.orderNo, "investment", dialogPayWay.payCode, "myshopList", "")
            }
        }
        dialogPayWay.show()
    }

    /**
     * The second payment step: a successful recharge opens the verification-code dialog, with
     * byean.mobile as its last argument.
     */
    override fun onRechargeResult(byean: Byean) {
        startAlipayScheme(byean.mobile!!)
    }

    /**
     * The screen is finished before the web view opens, so going back from the payment result does
     * not return here.
     */
    override fun onFuiouResult(bean: PayBean, orderNo: String) {
        finish()
        WebJumpUtils.openWebviewWithParams(this, bean.payResult, orderNo, "", "shop_toPay", "")
    }

    private var investmentId = 0
    private var title = ""

    private lateinit var inputCodeDialog: PayCodeDialog
    private lateinit var adapterShopOrderCost: CattleOrderCostAdapter

    /**
     * Sets the title, reads the optional orderType extra and routes the pay, back and cancel views
     * to onClick.
     */
    override fun initView() {
        super.initView()
        tv_title.text = "详情"
        if (intent.hasExtra("orderType")) {
            orderType = intent.getStringExtra("orderType")
        }
        tv_pay_order.setOnClickListener(this)
        back.setOnClickListener(this)
        tv_cancel_order.setOnClickListener(this)
    }

    /**
     * super finishes this screen first, then the list opens with type "3" and an empty status.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, MyCowActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("status", "")
        intent.putExtra("type", "3")
        startActivity(intent)
    }

    /**
     * Returns the investment id from the intent ("investmentId" or the "maps" investId), or 0 when
     * none was given.
     */
    fun getInvestmentId(): Int = investmentId

    private var params: HashMap<String, String>? = null

    /**
     * Builds the request params from the intent. "maps" is used as a whole, and a missing or
     * non-numeric investId in it gives 0. "investmentId" is read second, so it wins when both
     * extras are present. For example, maps {investId:"12", a:"b"} together with investmentId 7
     * ends as params {investId:"7"}. With neither extra, params stays null.
     */
    override fun initListener() {
        super.initListener()
        if (intent.hasExtra("maps")) {
            params = intent.getSerializableExtra("maps") as HashMap<String, String>
            investmentId = params!!["investId"]?.toIntOrNull() ?: 0
        }

        if (intent.hasExtra("investmentId")) {
            params = HashMap()
            investmentId = intent.getIntExtra("investmentId", 0)
            params!!["investId"] = "" + investmentId
        }

        loadDetail()
    }

    /**
     * Reloads on every resume, so changes made on screens opened from here, such as selling or
     * paying, show up when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        loadDetail()
    }

    /**
     * Fetches the order detail with the current params. The result reaches
     * LoadDetailObserver.handleDetail on success, or a toast on error.
     */
    private fun loadDetail() {
        HttpUtil.getData("investment/getOrderDetail", params, MyOrderDetail::class.java)
            .subscribe(LoadDetailObserver())
    }

    /**
     * Handles the detail response. onNext casts the result to MyOrderDetail and hands it to
     * handleDetail.
     */
    @SuppressLint("SetTextI18n")
    inner class LoadDetailObserver : HttpObserver<Any>() {

        override fun onNext(data: Any) {
            handleDetail(data as MyOrderDetail)
        }

        override fun onError(e: Throwable) {
            ToastUtils.showToast(this@MyGroupBullsDetailActivity, e.message ?: "")
        }

        override fun onFinish() {
            super.onFinish()
            // After the base onFinish, this observer starts PwdLoginActivity.
            startActivity(Intent(this@MyGroupBullsDetailActivity, PwdLoginActivity::class.java))
        }

        /**
         * Fills the whole screen from one response, and runs again on every reload. The pager and
         * cost adapters are rebuilt from scratch each time. Views that a case only turns VISIBLE,
         * such as the tips and the help image, are not hidden again on a later load.
         */
        fun handleDetail(orderDetail: MyOrderDetail) {
            detail = orderDetail
            rl_group_detail_content.visibility = View.VISIBLE
            // Tips appear only when the text is non-empty and the order is not unpaid.
            if (null != orderDetail.topTips && orderDetail.topTips!!.isNotEmpty() && orderDetail.orderStatus != 0) {
                tv_tips.visibility = View.VISIBLE
                tv_tips.text = orderDetail.topTips
            }

            // The unpaid state block shows the status texts and image. The countdown runs only
            // when lockTime is positive.
            if (orderDetail.orderStatus == getStatusNoPay()) {
                rl_group_goods_state.visibility = View.VISIBLE
                tv_order_sstate_des.text = orderDetail.statusDesc!!
                tv_statusDesc.text = orderDetail.statusDescExtend
                ImageLoader.loadImageFromFragment(this@MyGroupBullsDetailActivity, iv_detail_statusImg, orderDetail.statusImg)
                if (orderDetail.lockTime > 0 && orderDetail.orderStatus == 0) {
                    ll_timer.visibility = View.VISIBLE
                    runCountdown(orderDetail.lockTime)
                }
            } else {
                rl_group_goods_state.visibility = View.GONE
            }

            // One inflated card per bull goes into a fresh pager adapter. With no bulls, the pager
            // keeps whatever adapter it had before.
            if (null != orderDetail.bulls && orderDetail.bulls!!.size > 0) {
                val viewList = ArrayList<View>()
                for ((index, cow) in orderDetail.bulls!!.withIndex()) {
                    var view = View.inflate(this@MyGroupBullsDetailActivity, R.layout.item_my_groups_layout, null)
                    val tv_xuhao = view.findViewById<TextView>(R.id.tv_xuhao)
                    val tv_name = view.findViewById<TextView>(R.id.tv_name)
                    val iv_position = view.findViewById<ImageView>(R.id.iv_position)
                    val iv_poster = view.findViewById<ImageView>(R.id.iv_poster)
                    val iv_cow_gender = view.findViewById<ImageView>(R.id.iv_cow_sex)
                    val iv_saling_label = view.findViewById<ImageView>(R.id.iv_saling_label)

                    // The selling label follows the order status, so it is the same on every card.
                    if (getStatusSelling() == orderDetail.orderStatus) {
                        iv_saling_label.visibility = View.VISIBLE
                    } else {
                        iv_saling_label.visibility = View.GONE
                    }

                    // The per-bull detail button is wired only for orders that are not unpaid. Its
                    // image loads only when a URL is present, but the click handler is set either
                    // way.
                    if (null != cow.detailButton && orderDetail.orderStatus != 0) {
                        if (null != cow.detailButton.pictureUrl && cow.detailButton.pictureUrl!!.isNotEmpty()) {
                            ImageLoader.loadImageFromFragment(this@MyGroupBullsDetailActivity, iv_position, cow.detailButton.pictureUrl!!)
                        }

                        iv_position.setOnClickListener {
                            WebJumpUtils.openJumpUrl(this@MyGroupBullsDetailActivity, cow.detailButton.key, cow.detailButton.link)
                        }
                    }
                    var url = cow.path
                    if (url != null && url.isNotEmpty()) {
                        Glide.with(this@MyGroupBullsDetailActivity).load(url)
                            .placeholder(R.mipmap.default_f).into(iv_poster)
                    }
                    if (null != cow.sexImg && cow.sexImg!!.isNotEmpty()) {
                        ImageLoader.loadImageFromFragment(this@MyGroupBullsDetailActivity, iv_cow_gender, cow.sexImg!!)
                    }
                    // Card numbers are 1-based: the first bull shows "1".
                    tv_xuhao.text = (index + 1).toString()
                    tv_name.text = cow.bullsNameLabel + ": " + cow.bullsName

                    // Label and value are joined as "label: value". A null label or value shows as
                    // the text "null".
                    view.tv_qiguan_value.text = cow.monthLabel + ": " + cow.monthStr
                    view.tv_weight_value.text = cow.weightLabel + ": " + cow.weightStr
                    view.tv_earnumber_value.text = cow.earNumberLabel + ": " + cow.earNumber
                    view.tv_health_value.text = cow.healthLabel + ": " + cow.health

                    view.tv_danjia.text = cow.unitAmountLabel
                    view.tv_danjia_value.text = cow.unitAmountStr
                    view.tv_raise.text = cow.raiseFeeLabel
                    view.tv_raise_value.text = cow.raiseFeeStr
                    view.tv_manage.text = cow.manageFeeLabel
                    view.tv_manage_value.text = cow.manageFeeStr

                    viewList.add(view)
                }
                vp_my_group.adapter = ViewListPagerAdapter2(viewList)
                // A 5 dp gap between pages, converted to pixels for the pager.
                vp_my_group.pageMargin = WebJumpUtils.dipToPx(this@MyGroupBullsDetailActivity, 5f)
            }

            renderDetail(orderDetail)

            // Action buttons appear only when the list is non-empty and the order is not unpaid.
            if (null != orderDetail.detailButtons && orderDetail.detailButtons!!.size > 0 && orderDetail.orderStatus != MyGroupBullsDetailActivity.getStatusNoPay()) {
                var feedAdapter = FeedDetailAdapter(R.layout.item_pin_feed_detail_layout, 1)
                rv_list.adapter = feedAdapter

                feedAdapter.setOnItemClickListener { adapter, view, position ->
                    val item = adapter.getItem(position) as LableDetail
                    // A button with show == 0 does nothing. A null show counts as visible.
                    if (item.show != null && item.show == 0) {//0不显示，直接返回
                        return@setOnItemClickListener
                    }
                    // The two known keys open native screens and stop there. Any other button
                    // opens a web view only when its key is null and its link is non-empty, with
                    // "investId=<id>" added as a parameter.
                    when (item.key) {
                        "myBullsSell" -> {
                            val intent = Intent(this@MyGroupBullsDetailActivity, SaleCowActivity::class.java)
                            intent.putExtra("id", detail.projectId)
                            intent.putExtra("type", "2")
                            intent.putExtra("investmentId", getInvestmentId())
                            intent.putExtra("title", "我要出售")
                            startActivity(intent)
                            return@setOnItemClickListener
                        }
                        "myReport" -> {
                            val intent = Intent(this@MyGroupBullsDetailActivity, BackBillActivity::class.java)
                            intent.putExtra("investId", getInvestmentId())
                            startActivity(intent)
                            return@setOnItemClickListener
                        }
                    }
                    if (item.key == null && item.link!!.isNotEmpty()) {
                        WebJumpUtils.openWebviewWithTag(this@MyGroupBullsDetailActivity, item.link!!, "investId=" + getInvestmentId(), "")
                    }
                }
                rv_list.visibility = View.VISIBLE
                // Two columns when there is more than one button. For example, three buttons fill
                // rows of two and one.
                if (orderDetail.detailButtons!!.size > 1) {
                    rv_list.layoutManager = GridLayoutManager(this@MyGroupBullsDetailActivity, 2)
                } else {
                    rv_list.layoutManager = GridLayoutManager(this@MyGroupBullsDetailActivity, 1)
                }
                feedAdapter.addData(orderDetail.detailButtons!!)
            }

            // The help banner is shown and made clickable only when helpVo has a non-empty
            // picture.
            if (null != orderDetail.helpVo && orderDetail.helpVo!!.helpPic.isNotEmpty()) {

                iv_group_zhuli.visibility = View.VISIBLE
                ImageLoader.loadImageFromFragment(this@MyGroupBullsDetailActivity, iv_group_zhuli, orderDetail.helpVo!!.helpPic!!)
                iv_group_zhuli.setOnClickListener({
                    WebJumpUtils.openJumpUrl(this@MyGroupBullsDetailActivity, orderDetail.helpVo!!.helpKey, orderDetail.helpVo!!.helpUrl)
                })
            }

            updateNoPayView(orderDetail.orderStatus)
        }
    }

    /**
     * Builds the key/value cost rows for the order status and installs them in rv_list_infos. The
     * row set and its order depend on the branch. In the unpaid branch, limit days (k2) is added
     * after unit price (k4), not in declaration order.
     */
    private fun renderDetail(orderDetail: MyOrderDetail) {
        var list = ArrayList<KeyValue>()
        // The cost list is built for status 0, 1, 2 or 100; any other status (e.g. cancelled) gets
        // an empty list.
        if (orderDetail.orderStatus == statusNoPay) {

            var k1 = KeyValue(orderDetail.orderNoLabel, orderDetail.orderNo, "")
            var k2 = KeyValue(orderDetail.wtlimitDaysLabel, orderDetail.limitDaysStr, "")
            var k3 = KeyValue(orderDetail.totalNumLabel, orderDetail.totalNumStr, "")
            var k4 = KeyValue(orderDetail.unitPriceLabel, orderDetail.unitPriceStr, "")
            var k5 = KeyValue(orderDetail.raiseFeeLabel, orderDetail.raiseFeeStr, "")
            var k6 = KeyValue(orderDetail.manageFeeLabel, orderDetail.manageFeeStr, "")
            var k7 = KeyValue(orderDetail.redbagDeductionLabel, orderDetail.hongbaoMoneyStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            var k8 = KeyValue(orderDetail.couponAmountLabel, orderDetail.couponAmountStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            var k9 = KeyValue(orderDetail.sumLabel, orderDetail.remainAmountStr, Color.parseColor("#333333"), Color.parseColor("#333333"))

            list.add(k1)
            list.add(k3)
            list.add(k4)
            list.add(k2)
            list.add(k5)
            list.add(k6)
            // The red-packet row is added only when the amount string parses to more than zero.
            // For example, "0.00" is skipped, and a non-numeric string throws
            // NumberFormatException.
            if (null != orderDetail.hongbaoMoney && orderDetail.hongbaoMoney!!.isNotEmpty()) {
                if (orderDetail.hongbaoMoney!!.toDouble() > 0) {
                    list.add(k7)
                }
            }

            // The coupon row is added only for a positive amount. A null amount also skips it.
            if (null != orderDetail.couponAmount) {
                if (orderDetail.couponAmount!! > 0) {
                    list.add(k8)
                }
            }
            // The total row always comes last for unpaid orders.
            list.add(k9)
            adapterShopOrderCost = CattleOrderCostAdapter(this@MyGroupBullsDetailActivity, list)
        } else if (orderDetail.orderStatus == statusHolding || orderDetail.orderStatus == statusCompleted
            || orderDetail.orderStatus == statusSelling
        ) {

            var k1 = KeyValue(orderDetail.orderNoLabel, orderDetail.orderNo, "")
            var k2 = KeyValue(orderDetail.totalNumLabel, orderDetail.totalNumStr, "")
            var k3 = KeyValue(orderDetail.fosterTotalPriceLabel, orderDetail.totalAmountStr, "")
            var k4 = KeyValue(orderDetail.annualizedLabel, orderDetail.annualizedStr, "")
            var k5 = KeyValue(orderDetail.interestLabel, orderDetail.interestAmountStr, 0, Color.parseColor("#FF373C"))
            var k6 = KeyValue(orderDetail.fosterDateLabel, orderDetail.deadlineStr, "")
            var k7 = KeyValue(orderDetail.sellDateLabel, orderDetail.sellDateStr, "")
            var k8 = KeyValue(orderDetail.limitDaysLabel, orderDetail.limitDaysStr, "")
            var k9 = KeyValue(orderDetail.redbagDeductionLabel, orderDetail.hongbaoMoneyStr, "" + CattleOrderCostAdapter.REDBAG_TYPE)
            var k10 = KeyValue(orderDetail.couponAmountLabel, orderDetail.couponAmountStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            var k11 = KeyValue(orderDetail.buyAgreeLabel, orderDetail.buyAgreeText, 0, Color.parseColor("#576B95"))


            // The first eight rows are always present. After them come the optional red-packet and
            // coupon rows, and then the agreement row. For example, with no red packet and a
            // coupon of 5 there are 10 rows, and the agreement sits at index 9.
            list.add(k1)
            list.add(k2)
            list.add(k3)
            list.add(k4)
            list.add(k5)
            list.add(k6)
            list.add(k7)
            list.add(k8)
            if (null != orderDetail.hongbaoMoney && orderDetail.hongbaoMoney!!.isNotEmpty()) {
                if (orderDetail.hongbaoMoney!!.toDouble() > 0) {
                    list.add(k9)
                }
            }

            if (null != orderDetail.couponAmount) {
                if (orderDetail.couponAmount!! > 0) {
                    list.add(k10)
                }
            }
            // The agreement row uses its own text colour and is the only row that reacts to child
            // clicks below.
            list.add(k11)

            adapterShopOrderCost = CattleOrderCostAdapter(this@MyGroupBullsDetailActivity, list)
            adapterShopOrderCost.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    // The agreement row is the last one, after the optional red-packet and coupon
                    // rows.
                    if (position == list.size - 1) {
                        WebJumpUtils.openWebviewWithTag(this@MyGroupBullsDetailActivity, orderDetail.buyAgreeUrl, "", "")
                    }
                }
            })
        } else {
            adapterShopOrderCost = CattleOrderCostAdapter(this@MyGroupBullsDetailActivity, list)
        }
        // A fresh vertical layout manager and adapter are set on each render, which replaces the
        // previous rows.
        rv_list_infos.layoutManager = LinearLayoutManager(this)
        rv_list_infos.adapter = adapterShopOrderCost

    }

    /**
     * The pay/cancel bar is visible only for the unpaid status.
     */
    private fun updateNoPayView(status: Int) {
        if (status == getStatusNoPay()) {
            ll_nopay.visibility = View.VISIBLE
        } else {
            ll_nopay.visibility = View.GONE
        }
    }

    /**
     * Counts down maxTime seconds in 1-second ticks, writing the remaining time into tv_time. A
     * timer left over from an earlier load is cancelled first, so reloads on resume do not stack
     * timers.
     */
    private fun runCountdown(maxTime: Int) {
        countdown?.cancel()
        val timer = FormatCountDownTimer(
            this,
            maxTime.toLong() * 1000, 1000
        )
        timer.setListener(object : FormatCountDownTimer.TimerListener {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Each field is the remainder within the next larger unit, formatted against its
                // own unit size. The hour part is dropped when it formats as "00", so under an
                // hour the text reads as minutes:seconds.
                var hour = WebJumpUtils.formatTwoDigits(
                    millisUntilFinished % timer.dayMillis,
                    timer.hourMillis
                ) + ":"
                val minute = WebJumpUtils.formatTwoDigits(
                    millisUntilFinished % timer.hourMillis,
                    timer.minuteMillis
                )
                val second = WebJumpUtils.formatTwoDigits(
                    millisUntilFinished % timer.minuteMillis,
                    timer.secondMillis
                )
                if (hour == "00:") {
                    hour = ""
                }
                tv_time!!.text = hour + minute + ":" + second + "后自动关闭"
            }

            // Nothing happens when the timer ends: the last tick's text stays, and the screen does
            // not reload.
            override fun onFinish() {}
        })
        timer.start()
        countdown = timer
    }

    /**
     * The running countdown, kept so a reload or onDestroy can cancel it.
     */
    private var countdown: FormatCountDownTimer? = null

    /**
     * Stops the timer so that its ticks no longer write to this screen's views after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdown?.cancel()
    }

    /**
     * Returns to the MyCowActivity list with type "3" and finishes this screen. Unlike
     * onBackPressed, it sets no "status" extra, and it finishes after starting the list.
     * Cancelling an order also ends here.
     */
    override fun handleBack() {
        super.handleBack()
        val intent = Intent(this@MyGroupBullsDetailActivity, MyCowActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("type", "3")
        startActivity(intent)
        finish()
    }

    override fun onRefresh(type: String) {
    }

    /**
     * The cancel and pay branches read detail.orderNo, so they depend on a finished detail load.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.back -> handleBack()
            R.id.tv_cancel_order ->
                showCancelConfirm(detail.orderNo)

            // Asks the base class for investment payment channels for this order. The answer comes
            // back through onPayChannels.
            R.id.tv_pay_order -> {
                var map = HashMap<String, String>()
                map["orderType"] = "investment"
                map["orderNo"] = detail.orderNo
                loadPaymentChannels(map)
            }
            else -> {
            }
        }
    }

    /**
     * Builds the code dialog on the UI thread from the pay dialog's bitmap, name and amount, so
     * onPayChannels must have created dialogPayWay first. Confirming a code submits the user
     * token, client, app version, code and order number, and success arrives in onFuiouResult.
     * Cancelling clears the loading state and signals dismissHandler to close both dialogs.
     */
    private fun startAlipayScheme(payMoney: String) {

        runOnUiThread {
            inputCodeDialog = PayCodeDialog(
                this, dialogPayWay.bitmap, dialogPayWay.payName,
                dialogPayWay.needPayMoney, payMoney
            )
            inputCodeDialog.setOkListener(object : VerifyCodeListener {
                override fun onResult(str: String, code: String) {
                    val userToken = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                    val params = HashMap<String, String>()
                    params["token"] = userToken
                    params["client"] = "Android"
                    params["appVersion"] = AppInfo.appVersion
                    params["verifyCode"] = code
                    params["payOrderNo"] = detail.orderNo
                    submitFuiouRecharge(params, detail.orderNo)
                }
            })
            inputCodeDialog.setCancelListener(object : StringResultListener {
                override fun onResult(str: String, code: String) {
                    dismissLoading()
                    dismissHandler.sendEmptyMessage(0)
                }
            })
            inputCodeDialog.show()
        }
    }

    /**
     * Closes whichever payment dialogs are still showing. Its only message comes from the code
     * dialog's cancel listener, which is set up after both dialogs exist. Handler() binds to the
     * looper of the thread that creates this activity.
     */
    private val dismissHandler = object : Handler() {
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
     * Asks for confirmation before cancelling. "No" only dismisses the dialog. "Yes" cancels only
     * while the dialog is still showing, so a tap after it has been dismissed does nothing.
     */
    private fun showCancelConfirm(orderNo: String) {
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
     * Posts the order number and orderType to the cancel endpoint. On success it shows a toast and
     * goes back to the list through handleBack, ignoring the body of the response. Errors show the
     * exception message, and onFinish clears the loading state too.
     */
    private fun cancelOrder(orderNo: String) {

        val map = HashMap<String, String>()
        map["orderNo"] = orderNo
        map["orderType"] = orderType!!
        showLoading("")
        val observable = HttpUtil.postData("investment/cancelOrder", map, UserAddress::class.java)
        observable.subscribe(object : HttpObserver<Any>() {
            override fun onNext(t: Any) {
                onSuccess(t as UserAddress)
            }

            private fun onSuccess(data: UserAddress) {
                dismissLoading()
                ToastUtils.showToast(this@MyGroupBullsDetailActivity, "取消成功")
                handleBack()
            }

            override fun onError(e: Throwable) {
                dismissLoading()
                ToastUtils.showToast(this@MyGroupBullsDetailActivity, e.message.toString())
            }

            override fun onFinish() {
                dismissLoading()
                super.onFinish()
                startActivity(Intent(this@MyGroupBullsDetailActivity, PwdLoginActivity::class.java))

            }
        })
    }

    /**
     * The layout whose views the synthetic properties above refer to.
     */
    override fun getLayoutId(): Int = R.layout.activity_my_group_bulls_detail

}
