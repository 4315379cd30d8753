/*
 * Screen that loads one investment order from "investment/getOrderDetail" and shows it: status
 * text and image, cattle summary, a status-dependent list of cost rows, server-supplied action
 * buttons and, for unpaid orders, a payment countdown with pay and cancel actions. initView wires
 * the click targets, then initListener builds requestParams and calls loadOrderDetail, whose
 * observer stores the response in detail. The click handlers and payment callbacks all read
 * detail, so they only work once that response has arrived. Paying runs through the inherited
 * loadPaymentChannels, then onPayChannels, recharge, onRechargeResult, the code dialog and
 * submitFuiouRecharge, and ends in onFuiouResult. Cancelling and going back both reopen
 * MyCowActivity.
 */
package com.mivetia.rancher.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.FeedDetailAdapter
import com.mivetia.rancher.adapter.CattleOrderCostAdapter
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
import com.mivetia.rancher.widget.CustomRoundAngleImageView

import unnamed.BaseTradeActivity
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.PromptDialog

/**
 * Relies on BaseTradeActivity for the payment flow: dialogPayWay, loadPaymentChannels, recharge,
 * submitFuiouRecharge, showLoading and dismissLoading are used here but not declared here.
 */
class MyPinBullsDetailActivity : BaseTradeActivity(), View.OnClickListener {
    /**
     * Query sent with the detail request. It needs at least "investId", and initListener must set
     * it before loadOrderDetail runs.
     */
    lateinit var requestParams: HashMap<String, String>
    /**
     * Set only inside showOrderDetail. Reading it earlier, for example from a tap before the
     * response arrives, throws because the property is lateinit.
     */
    lateinit var detail: MyOrderDetail
    /**
     * Rebuilt on every showOrderCost call and then attached to rv_list_infos.
     */
    private lateinit var costAdapter: CattleOrderCostAdapter
    /**
     * Order id taken from the launching intent and passed on as investId or investmentId to the
     * report, sell and web pages.
     */
    var investmentId=0
    /**
     * Never reassigned in this class, so it stays 0 when the sell button compares it.
     */
    var feedStatus=0

    /**
     * Order status codes as the server sends them in orderStatus. pendingStatus is public because
     * other code compares against it; 3 has no entry, so that status falls through to an empty
     * cost list.
     */
    companion object {
        var pendingStatus=0
        private var fosteringStatus=1
        private var sellingStatus=2
        private var settledStatus=4
    }

    /**
     * Created in startAlipayScheme. The handler dismisses it, and the handler is only triggered
     * from this dialog's own cancel listener, so it always exists by then.
     */
    private lateinit var inputCodeDialog: PayCodeDialog

    /**
     * Held in a field so that the button lambdas, which are built before the assignment finishes,
     * can dismiss the dialog.
     */
    lateinit var dialog: PromptDialog
    /**
     * Stays empty in this class; it is still sent as the "title" extra when MyCowActivity is
     * reopened.
     */
    private var title=""
    /**
     * Sent with cancelOrderRequest. It stays "" when the launching intent has no "orderType"
     * extra.
     */
    private var orderType: String? = ""

    /**
     * Registers this activity as the click listener for every tappable view, so that onClick can
     * route the taps by view id.
     */
    override fun initView() {
        super.initView()
        val tv_title=findViewById<TextView>(R.id.tv_title)
        tv_title.text="详情"
        if(intent.hasExtra("orderType")){
            orderType=intent.getStringExtra("orderType")
        }
        findViewById<TextView>(R.id.tv_pay_order).setOnClickListener(this);
        findViewById<LinearLayout>(R.id.back).setOnClickListener(this);
        findViewById<TextView>(R.id.tv_cancel_order).setOnClickListener(this);
        findViewById<CustomRoundAngleImageView>(R.id.cow_img).setOnClickListener(this);
        findViewById<TextView>(R.id.tv_buyAgreeText).setOnClickListener(this);
        findViewById<TextView>(R.id.tv_backAgreeText).setOnClickListener(this);
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_my_pinbulls_detail
    }
    /**
     * Unlike handleBack, this path also sends an empty "status" extra to MyCowActivity. It closes
     * this screen before starting the list screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        val intent=Intent(this,MyCowActivity::class.java)
        intent.putExtra("title",title)
        intent.putExtra("status","")
        intent.putExtra("type","1")
        startActivity(intent)
    }
    /**
     * The order id comes from either a serialized "maps" HashMap or an int "investmentId" extra.
     * The detail request starts as soon as one of them is read.
     */
    override fun initListener() {
        super.initListener()
        if(intent.hasExtra("maps")){
            requestParams = intent.getSerializableExtra("maps") as HashMap<String, String>
            // A missing or non-numeric investId such as "abc" leaves investmentId at 0, while the
            // string itself is still sent in requestParams.
            investmentId = requestParams["investId"]?.toIntOrNull() ?: 0
        }
        // When both extras are present, this block runs last, so "investmentId" replaces the
        // "maps" params. Either way the id is kept in investmentId, which the detail
        // buttons reuse as investId. If neither extra is present, requestParams stays
        // uninitialized, and loadOrderDetail needs it.
        if(intent.hasExtra("investmentId")){
            requestParams = HashMap<String, String>()
            investmentId=intent.getIntExtra("investmentId",0)
            requestParams["investId"] = investmentId.toString()
        }
        loadOrderDetail()
    }

    override fun onRechargeError(msg: String) {
        ToastUtils.showToast(this, msg)
    }

    /**
     * 订单详情
     */
    private fun loadOrderDetail() {
        // Response is parsed as MyOrderDetail and handed to showOrderDetail, which does all the
        // view updates. Because the screen content stays hidden until then, a failed request
        // leaves only the toast.
        HttpUtil.getData("investment/getOrderDetail", requestParams, MyOrderDetail::class.java).subscribe(object : HttpObserver<Any>() {
            public override fun onNext(data: Any) {
                showOrderDetail(data as MyOrderDetail)
            }
            @SuppressLint("SetTextI18n")
            fun showOrderDetail(myOrderDetail: MyOrderDetail) {
                detail = myOrderDetail
                val rl_pin_detail_content=findViewById<RelativeLayout>(R.id.rl_pin_detail_content)
                rl_pin_detail_content.visibility=View.VISIBLE
                val tv_buyAgreeText=findViewById<TextView>(R.id.tv_buyAgreeText)
                tv_buyAgreeText.text=myOrderDetail.buyAgreeText
                val tv_backAgreeText=findViewById<TextView>(R.id.tv_backAgreeText)
                tv_backAgreeText.text=myOrderDetail.backAgreeText
                // The return-agreement link is shown only when it has text and the order is past
                // the unpaid status 0; otherwise it is removed from the layout.
                if(myOrderDetail.backAgreeText!=""&&myOrderDetail.orderStatus!=0){
                    tv_backAgreeText.visibility=View.VISIBLE
                }else {
                    tv_backAgreeText.visibility=View.GONE
                }
                // tv_tips is never hidden here, so it keeps its layout visibility when there are
                // no tips or the order is unpaid.
                if(myOrderDetail.topTips!=null&&myOrderDetail.topTips!!.isNotEmpty()&&myOrderDetail.orderStatus!=0){
                    val tv_tips=findViewById<TextView>(R.id.tv_tips)
                    tv_tips.visibility=View.VISIBLE
                    tv_tips.text=myOrderDetail.topTips
                }
                val tv_order_sstate_des=findViewById<TextView>(R.id.tv_order_sstate_des)
                tv_order_sstate_des.text=myOrderDetail.statusDesc!!
                val tv_statusDesc=findViewById<TextView>(R.id.tv_statusDesc)
                tv_statusDesc.text=myOrderDetail.statusDescExtend
                val iv_detail_statusImg=findViewById<ImageView>(R.id.iv_detail_statusImg)
                ImageLoader.loadImageFromFragment(this@MyPinBullsDetailActivity, iv_detail_statusImg, myOrderDetail.statusImg)
                // The countdown needs three things: status equal to pendingStatus, a positive
                // lockTime in seconds and status literally 0. For example, lockTime 900 on an
                // order with status 0 starts a 900000 ms timer.
                if (myOrderDetail.orderStatus == MyPinBullsDetailActivity.pendingStatus) {
                    if (myOrderDetail.lockTime > 0) {//订单支付倒计时
                        if(myOrderDetail.orderStatus == 0) {
                            val ll_timer=findViewById<LinearLayout>(R.id.ll_timer)
                            ll_timer.visibility = View.VISIBLE
                            startCountdown(myOrderDetail.lockTime)
                        }
                    }
                }
                val tv_orderr=findViewById<TextView>(R.id.tv_orderr)
                tv_orderr.text = "订单编号：" + myOrderDetail.orderNo
                Glide.with(this@MyPinBullsDetailActivity)
                                .load(myOrderDetail.path).placeholder(R.mipmap.default_f)
                                .into(findViewById<CustomRoundAngleImageView>(R.id.cow_img))
                val tv1=findViewById<TextView>(R.id.tv1)
                // Each summary row is the server label, a full-width colon and the value, for
                // example "耳标号：A12" when the label is "耳标号" and the value is "A12".
                tv1.text = myOrderDetail.titleLable + "：" + myOrderDetail.title
                val tv2=findViewById<TextView>(R.id.tv2)
                tv2.text = myOrderDetail.pinRateLabel + "：" + myOrderDetail.pinRate
                val tv3=findViewById<TextView>(R.id.tv3)
                tv3.text = myOrderDetail.earNumberLabel + "：" + myOrderDetail.earNumber
                // The submit date is only relevant for unpaid orders, so for every other status
                // the row is hidden.
                if (myOrderDetail.orderStatus == 0) {
                    val tv4=findViewById<TextView>(R.id.tv4)
                    tv4.text = myOrderDetail.submitDateLabel + "：" + myOrderDetail.createDateStr
                    tv4.visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tv4).visibility = View.GONE
                }
                //showOrder
                showOrderCost(detail)
                //showDetailButtons
                if (myOrderDetail.detailButtons!=null && myOrderDetail.detailButtons!!.isNotEmpty()&&myOrderDetail.orderStatus!=0) {
                    // Action buttons are only built for orders that are past status 0 and have at
                    // least one button. A new adapter replaces any previous one on each load.
                    val feedDetailAdapter=FeedDetailAdapter(
                        R.layout.item_pin_feed_detail_layout,
                        0
                    )
                    findViewById<RecyclerView>(R.id.rv_list).adapter=feedDetailAdapter
                    feedDetailAdapter.setOnItemClickListener { _, _, position ->
                        val labelDetail = feedDetailAdapter.getItem(position) as LableDetail
                        // A button counts as enabled when show is null or any value other than 0.
                        // Taps on buttons with show == 0 do nothing.
                        if (labelDetail.show==null || labelDetail.show != 0) {
                            if ("myReport" == labelDetail.key) {
                                val intent = Intent(this@MyPinBullsDetailActivity, BackBillActivity::class.java)
                                intent.putExtra("investId", investmentId)
                                startActivity(intent)
                            } else if ("myBullsSell" == labelDetail.key) {
                                // Because feedStatus is always 0 here, the sell screen opens only
                                // when MyFeedDetailActivity.pendingStatus is 0.
                                if(feedStatus==MyFeedDetailActivity.pendingStatus){
                                    val intent = Intent(this@MyPinBullsDetailActivity, SaleCowActivity::class.java)
                                    intent.putExtra("id", detail.projectId)
                                    intent.putExtra("investmentId", investmentId)
                                    intent.putExtra("title", "我要出售")
                                    startActivity(intent)
                                }
                            }else if(labelDetail.key==null&&!labelDetail.link!!.isEmpty()){
                                // Buttons without a key open their link in a web view, with the
                                // order id passed as an "investId=" query.
                                WebJumpUtils.openWebviewWithTag(this@MyPinBullsDetailActivity,labelDetail.link!!,"investId="+investmentId,"")
                            }
                        }
                    }
                    findViewById<RecyclerView>(R.id.rv_list).visibility = View.VISIBLE
                    // Two or more buttons are laid out in a two-column grid and a single button
                    // spans the full width; for example, 3 buttons give rows of 2 and 1.
                    if (myOrderDetail.detailButtons!!.size > 1) {
                        findViewById<RecyclerView>(R.id.rv_list).layoutManager=GridLayoutManager(this@MyPinBullsDetailActivity, 2)
                    } else {
                        findViewById<RecyclerView>(R.id.rv_list).layoutManager=GridLayoutManager(this@MyPinBullsDetailActivity, 1)
                    }
                    feedDetailAdapter.addData(myOrderDetail.detailButtons!!)
                }
                // Runs last, so the pay/cancel bar matches the status that was just drawn.
                setNoPayVisible(myOrderDetail.orderStatus)
            }

            public override fun onError(e: Throwable) {
                ToastUtils.showToast(this@MyPinBullsDetailActivity, e.message ?: "")
            }

            // After any onFinish that the shared observer delivers, this handler opens the
            // password login screen on top of this one.
            public override fun onFinish() {
                super.onFinish()
                startActivity(Intent(this@MyPinBullsDetailActivity, PwdLoginActivity::class.java))
            }
        })
    }

    /**
     * 订单成本数据填充
     */
    private fun showOrderCost(data: MyOrderDetail) {
        // Rows go into the list in insertion order, so the order of add calls below is the order
        // on screen.
        val beanList = ArrayList<KeyValue>()
        // Settled orders list amount, interest, days and status, then the optional deductions.
        // With hongbaoMoney "5" and couponAmount 0 that gives 5 rows: the 4 fixed ones and the
        // red-packet row.
        if (data.orderStatus == MyPinBullsDetailActivity.settledStatus) {
            val days = KeyValue(data.wtlimitDaysLabel, data.limitDaysStr, "")
            val investmentAmount = KeyValue(data.totalAmountLabel, data.amountStr.toString() + "", "")
            val interestAmount = KeyValue(data.interestLabel, data.interestAmountStr, "")
            val status = KeyValue(data.statusLabel, data.statusMsg, 0, Color.parseColor("#00CC9F"))
            val reb = KeyValue(data.redbagDeductionLabel, data.hongbaoMoneyStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            val cou = KeyValue(data.couponAmountLabel, data.couponAmountStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            beanList.add(investmentAmount)
            beanList.add(interestAmount)
            beanList.add(days)
            beanList.add(status)
            // A non-empty hongbaoMoney must parse as a number. The row is added only when the
            // value is above zero, so "0.00" is skipped.
            if (data.hongbaoMoney!=null && data.hongbaoMoney!!.isNotEmpty()) {
                if (data.hongbaoMoney!!.toDouble() > 0) {
                    beanList.add(reb)
                }
            }
            if (data.couponAmount!=null && data.couponAmount!! > 0) {
                beanList.add(cou)
            }
            // Each branch builds its adapter from its own beanList, and the shared code below
            // attaches it.
            costAdapter = CattleOrderCostAdapter(this, beanList)
        } else if (data.orderStatus == MyPinBullsDetailActivity.pendingStatus) {
            val days = KeyValue(data.wtlimitDaysLabel, data.limitDaysStr, "")
            val unitPrice = KeyValue(data.unitPriceLabel, data.unitPriceStr, "")
            val raise = KeyValue(data.raiseFeeLabel, data.raiseFeeStr, "")
            val manage = KeyValue(data.manageFeeLabel, data.manageFeeStr, "")
            val reb = KeyValue(data.redbagDeductionLabel, data.hongbaoMoneyStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            val cou = KeyValue(data.couponAmountLabel, data.couponAmountStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            val su = KeyValue(data.sumLabel, data.remainAmountStr, Color.parseColor("#333333"), Color.parseColor("#333333"))
            beanList.add(unitPrice)
            beanList.add(days)
            beanList.add(raise)
            beanList.add(manage)
            if (data.hongbaoMoney != null&& data.hongbaoMoney!!.isNotEmpty()) {
                if (data.hongbaoMoney!!.toDouble() > 0) {
                    beanList.add(reb)
                }
            }
            if (data.couponAmount != null && data.couponAmount!! > 0) {
                beanList.add(cou)
            }
            // Only the pending branch ends with the sum row, placed after any deductions so it
            // reads as the final amount.
            beanList.add(su)
            costAdapter = CattleOrderCostAdapter(this, beanList)
        } else if (data.orderStatus == MyPinBullsDetailActivity.fosteringStatus) {
            val totalPrice = KeyValue(data.fosterTotalPriceLabel, data.amountStr, "")
            val fosterDate = KeyValue(data.fosterDateLabel, data.deadlineStr, "")
            val limitDays = KeyValue(data.limitDaysLabel, data.limitDaysStr, "")
            val interest = KeyValue(data.interestLabel, data.interestAmountStr, 0, Color.parseColor("#FF373C"))
            val endDate = KeyValue(data.sellDateLabel, data.sellDateStr, "")
            val reb = KeyValue(data.redbagDeductionLabel, data.hongbaoMoneyStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            val cou = KeyValue(data.couponAmountLabel, data.couponAmountStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            beanList.add(totalPrice)
            beanList.add(interest)
            beanList.add(limitDays)
            beanList.add(fosterDate)
            beanList.add(endDate)
            if (data.hongbaoMoney!=null && data.hongbaoMoney!!.isNotEmpty()) {
                if (data.hongbaoMoney!!.toDouble() > 0) {
                    beanList.add(reb)
                }
            }
            if (data.couponAmount != null&& data.couponAmount!! > 0) {
                beanList.add(cou)
            }
            costAdapter = CattleOrderCostAdapter(this, beanList)
        } else if (data.orderStatus == MyPinBullsDetailActivity.sellingStatus) {
            val totalPrice = KeyValue(data.fosterTotalPriceLabel, data.amountStr, "")
            val fosterDate = KeyValue(data.fosterDateLabel, data.deadlineStr, "")
            val limitDays = KeyValue(data.limitDaysLabel, data.limitDaysStr, "")
            val interest = KeyValue(data.interestLabel, data.interestAmountStr, 0, Color.parseColor("#FF373C"))
            val endDate = KeyValue(data.sellDateLabel, data.sellDateStr, "")
            val reb = KeyValue(data.redbagDeductionLabel, data.hongbaoMoneyStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            val cou = KeyValue(data.couponAmountLabel, data.couponAmountStr, Color.parseColor("#FF373C"), Color.parseColor("#FF373C"))
            beanList.add(totalPrice)
            beanList.add(interest)
            beanList.add(limitDays)
            beanList.add(fosterDate)
            beanList.add(endDate)
            if (data.hongbaoMoney!=null && data.hongbaoMoney!!.isNotEmpty()) {
                if (data.hongbaoMoney!!.toDouble() > 0) {
                    beanList.add(reb)
                }
            }
            if (data.couponAmount != null&& data.couponAmount!! > 0) {
                beanList.add(cou)
            }
            costAdapter = CattleOrderCostAdapter(this, beanList)
        } else {
            // Any other status, such as 3, gets an adapter over an empty list, which clears rows
            // left from an earlier load.
            costAdapter = CattleOrderCostAdapter(this, beanList)
        }
        // A fresh LinearLayoutManager is set on every call, together with the adapter.
        val detailList = findViewById<RecyclerView>(R.id.rv_list_infos)
        detailList.layoutManager=LinearLayoutManager(this)
        detailList.adapter=costAdapter
    }

    /**
     * 待支付状态时显示未支付操作栏
     */
    private fun setNoPayVisible(orderStatus: Int) {
        // Compared against pendingStatus, unlike the literal 0 checks in showOrderDetail.
        if (orderStatus == pendingStatus) {
            findViewById<LinearLayout>(R.id.ll_nopay).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_nopay).visibility = View.GONE
        }
    }

    /**
     * Kept so onDestroy can stop the ticks after the activity is gone.
     */
    private var countdown: FormatCountDownTimer? = null

    //开始倒计时
    private fun startCountdown(seconds: Int) {
        // lockTime is in seconds, and the timer needs milliseconds with one tick per second: 60
        // seconds becomes 60000 ms, with ticks every 1000 ms.
        val customCountDownTimer = FormatCountDownTimer(this, seconds * 1000L, 1000L)
        customCountDownTimer.setListener(object : FormatCountDownTimer.TimerListener {
            @SuppressLint("SetTextI18n")
            override fun onTick(remainTime: Long) {
                // Each part is formatted from the remainder left after removing the next-larger
                // unit, so hour, minute and second each come out within their own range. An hour
                // part of "00:" is dropped further down.
                var remainder = remainTime % customCountDownTimer.dayMillis
                var hour = WebJumpUtils.formatTwoDigits(remainder, customCountDownTimer.hourMillis)
                hour += ":"
                remainder = remainTime % customCountDownTimer.hourMillis
                val minute = WebJumpUtils.formatTwoDigits(remainder, customCountDownTimer.minuteMillis)
                remainder = remainTime % customCountDownTimer.minuteMillis
                val second = WebJumpUtils.formatTwoDigits(remainder, customCountDownTimer.secondMillis)
                // 不足一小时时不显示小时部分
                if (hour == "00:") {
                    hour = ""
                }
                // When the timer finishes, onFinish does nothing, so the last text written here
                // stays on screen.
                val tv_time=findViewById<TextView>(R.id.tv_time)
                tv_time.text = hour + minute + ":" + second + "后自动关闭"
            }
            override fun onFinish() {}
        })
        customCountDownTimer.start()
        // Only the latest timer is stored. It is assigned after start(), so onDestroy cancels the
        // one that is actually running.
        countdown = customCountDownTimer
    }

    override fun onRefresh(key: String) {

    }

    /**
     * Cancelling here stops onTick from calling findViewById after the activity has been
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdown?.cancel()
    }

    /**
     * Reached from the back button and after a successful cancel. It opens MyCowActivity first and
     * then closes this screen.
     */
    override fun handleBack() {
        super.handleBack()
        val intent=Intent(this,MyCowActivity::class.java)
        intent.putExtra("title",title)
        intent.putExtra("type","1")
        startActivity(intent)
        finish()
    }

    /**
     * Every branch except back reads detail, so these taps need a completed detail load.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.back -> {
                handleBack()
            }
            R.id.cow_img->{
                val intent=Intent(this,ClaimDetailActivity::class.java)
                intent.putExtra("projectId",detail.projectId)
                startActivity(intent)
            }
            R.id.tv_pay_order -> {
                // The order is identified to the channel lookup by the fixed type "investment" and
                // the order number; the chosen channel comes back through onPayChannels.
                val params = HashMap<String, String>()
                params["orderType"] = "investment"
                params["orderNo"] = detail.orderNo
                loadPaymentChannels(params)
            }
            R.id.tv_buyAgreeText -> WebJumpUtils.openWebviewWithTag(this, detail.buyAgreeUrl,"","")
            R.id.tv_backAgreeText -> WebJumpUtils.openWebviewWithTag(this, detail.backAgreeUrl,"","")
            R.id.tv_cancel_order -> showCancelDialog(detail.orderNo)
        }
    }

    /**
     * 选择了某个支付渠道后
     */
    override fun onPayChannels(payChannel: PayChannel) {
        // Copies the order's payment identity into the chosen channel. hongbaoId is set only when
        // non-empty, so a blank id leaves the channel's own value.
        payChannel.payType="investment"
        if(detail.hongbaoId!=null&&detail.hongbaoId!!.isNotEmpty()){
            payChannel.hongbaoId=detail.hongbaoId
        }
        payChannel.goosId=detail.id.toString()
        payChannel.orderNo=detail.orderNo!!
        // dialogPayWay is inherited, and the handler and startAlipayScheme read its bitmap, name
        // and amount later, so it must be created here first.
        dialogPayWay=PayDialog(this, payChannel)
        // On confirm, the order is sent to recharge with the code chosen in the dialog; the answer
        // arrives in onRechargeResult or onRechargeError.
        dialogPayWay.setPayCallback { _, _ ->
            showLoading("")
            recharge(detail.orderNo, "investment",
                dialogPayWay.payCode,"myshopList","")
        }
        dialogPayWay.show()
    }

    /**
     * Closes this screen and shows the payment result page for the order.
     */
    override fun onFuiouResult(data: PayBean, orderNo: String) {
        finish()
        WebJumpUtils.openWebviewWithParams(this, data.payResult, orderNo, "", "shop_toPay", "")
    }

    /**
     * The returned mobile value is passed on as the payCode shown in the verification dialog.
     */
    override fun onRechargeResult(data: Byean) {
        startAlipayScheme(data.mobile!!)
    }

    // 关闭支付弹窗和验证码弹窗
    private val handler: Handler = object : Handler() {
        // Dismisses whichever of the two payment dialogs is still showing, so one message closes
        // both.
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
     * Wrapped in runOnUiThread because it shows a dialog and is entered from the recharge result
     * callback.
     */
    private fun startAlipayScheme(payCode: String) {
        runOnUiThread(Runnable {
            inputCodeDialog = PayCodeDialog(this, dialogPayWay.bitmap, dialogPayWay.payName, dialogPayWay.needPayMoney, payCode)
            // The entered code goes out with the stored user token, the client tag and the app
            // version. The answer comes back through onFuiouResult.
            inputCodeDialog.setOkListener { _, code ->
                val params = HashMap<String, String>()
                val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                params["token"]=token
                params["client"]="Android"
                params["appVersion"]=AppInfo.appVersion
                params["verifyCode"]=code
                params["payOrderNo"]=detail.orderNo
                submitFuiouRecharge(params,detail.orderNo)
            }
            // Cancelling hides the loading indicator started at payment confirm, and the handler
            // message then closes both dialogs.
            inputCodeDialog.setCancelListener { _, _ ->
                dismissLoading()
                handler.sendEmptyMessage(0)
            }
            inputCodeDialog.show()
        })
    }
    /**
     * 取消订单确认弹窗
     */
    private fun showCancelDialog(orderNo: String) {
        // The dialog is built and assigned before show(), so both button lambdas see it through
        // the field.
        dialog = PromptDialog(this)
            .setContent("确认取消订单？")
            .setLeftButton("否") {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            .setRightButton("是") {
                // The request is sent only while the dialog is still showing, which stops a second
                // tap from sending it again.
                if (dialog.isShowing) {
                    dialog.dismiss()
                    cancelOrderRequest(orderNo)
                }
            }
        dialog.show()
    }

    /**
     * 取消订单
     */
    private fun cancelOrderRequest(orderNo: String) {
        // The cancel request carries only the order number and the order type.
        val params = HashMap<String, String>()
        params["orderNo"]=orderNo
        params["orderType"]=orderType!!
        showLoading("")
        // The response is parsed as UserAddress only so that the observer can deliver it; its
        // content is not read.
        HttpUtil.postData("investment/cancelOrder", params, UserAddress::class.java).subscribe(object : HttpObserver<Any>() {
            public override fun onNext(data: Any) {
                showCancelResult(data as UserAddress)
            }
            // A successful cancel leaves through handleBack, which reopens the order list.
            fun showCancelResult(address: UserAddress) {
                    dismissLoading()
                    ToastUtils.showToast(this@MyPinBullsDetailActivity, "取消成功")
                    handleBack()
                }

            public override fun onError(e: Throwable) {
                dismissLoading()
                ToastUtils.showToast(this@MyPinBullsDetailActivity, e.message.toString())
            }

            // As in the detail request, onFinish opens the password login screen after hiding the
            // loading indicator.
            public override fun onFinish() {
                dismissLoading()
                super.onFinish()
                startActivity(Intent(this@MyPinBullsDetailActivity, PwdLoginActivity::class.java))
            }
        })
    }
}
