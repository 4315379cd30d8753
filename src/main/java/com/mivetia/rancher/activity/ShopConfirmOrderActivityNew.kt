/*
 * Drives a goods checkout screen. It reads the goods ids, counts and optional activity and subsidy
 * ids from the launching Intent, asks GoodsRequest.addBfOrder for a pre-order, and binds that
 * pre-order's address, totals, subsidy, delivery and goods list into the views. orderModel holds
 * the server model, and it is patched in place when a coupon changes (getPreferentialPrice) or an
 * address arrives over EventBus (getGoodsOrderFreight); the summary is then rebound. Committing
 * needs a bound address and builds parameters for loadPaymentChannels, and onPayChannels opens a
 * PayDialog whose pay callback submits the order. After submission, a positive amount due goes
 * through recharge and a verify-code dialog, while a zero amount opens the payment result page
 * directly.
 */
package com.mivetia.rancher.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.adapter.ConfirmOrderAdapter
import com.mivetia.rancher.bean.AddressBean
import com.mivetia.rancher.bean.BfFullOrderModel
import com.mivetia.rancher.bean.BfGoodsCoupon
import com.mivetia.rancher.bean.BfOrderModel
import com.mivetia.rancher.bean.Byean
import com.mivetia.rancher.bean.ChangeAddressRequestModel
import com.mivetia.rancher.bean.ChangeAddressResponseModel
import com.mivetia.rancher.bean.CurrentGoodItem
import com.mivetia.rancher.bean.GoodsOrderItem
import com.mivetia.rancher.bean.GoodsOrderRequestModel
import com.mivetia.rancher.bean.KeyValue
import com.mivetia.rancher.bean.OrderRequestModel
import com.mivetia.rancher.bean.PayBean
import com.mivetia.rancher.bean.PayChannel
import com.mivetia.rancher.bean.PreferentialPriceModel
import com.mivetia.rancher.bean.PreferentialPriceRequestModel
import com.mivetia.rancher.bean.RedPacketBean
import com.mivetia.rancher.bean.SubmitBean
import com.mivetia.rancher.bean.UserAddress
import com.mivetia.rancher.http.BaseObserver
import com.mivetia.rancher.http.request.GoodsRequest
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.view.SelectCouponDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BaseTradeActivity
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.RefreshActivity
import unnamed.StringResultListener
import unnamed.VerifyCodeListener

//下单界面
class ShopConfirmOrderActivityNew : BaseTradeActivity(),View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_shop_confirm_order
    }

    /**
     * Set from the submit response. onRechargeError passes it to MyShopDetailActivity.
     */
    var orderNo: String = ""
    var orderType: String = ""
    /**
     * Null when the Intent has no activityId. The map-building checks below treat both null and 0
     * as no activity and leave the key out.
     */
    private var activityId: Int? = null
    /**
     * Both values must arrive as Intent extras. requestConfirmOrder reads them right after
     * readIntentExtras, and reading a lateinit before it is assigned throws.
     */
    lateinit var goodsIds: String
    lateinit var counts: String
    /**
     * Taken from the Intent's maps extra when present. Otherwise it is built from goodsIds, counts
     * and activityId.
     */
    lateinit var maps: HashMap<String, String>

    /**
     * Only sent to addBfOrder. The subsidy id sent with channels and submission comes from
     * orderModel.subsidy instead.
     */
    private var subsidyId: Int? = null
    private var adapter: ConfirmOrderAdapter? = null
    /**
     * Passed to ConfirmOrderAdapter when the adapter is created, then cleared and refilled in
     * place rather than replaced.
     */
    private val dataList: ArrayList<BfOrderModel> = ArrayList()

    /**
     * The latest pre-order from addBfOrder, and null until that call succeeds. The coupon, freight
     * and submit paths read it through ?., so while it is null they send no goods lines.
     */
    private var orderModel: BfFullOrderModel? = null
    /**
     * When this equals "tab", onDestroy posts the "confirmGood" event.
     */
    private var from = ""

    /**
     * Empty until an address comes from the pre-order or from the address event. A null address id
     * becomes "0".
     */
    private var addressId = ""

    override fun initView() {
        super.initView()
        val llAddr: LinearLayout = findViewById(R.id.ll_addr)
        llAddr.scrollTo(0, 0)//回到顶部
    }

    override fun initListener() {
        super.initListener()
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = "确认订单"

        findViewById<TextView>(R.id.tv_add_addr)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_addr)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_update_address)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_commit_order)?.setOnClickListener(this)

        // Order matters: requestConfirmOrder reads goodsIds, counts, subsidyId and activityId, so
        // the extras must be parsed first.
        readIntentExtras()
        requestConfirmOrder()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            // No result is requested here. Address changes reach this screen only through the
            // UserAddress subscriber newAddress.
            R.id.tv_add_addr, R.id.ll_addr -> {
                val intent = Intent(this, AddressActivity::class.java)
                intent.putExtra("id", addressId)
                startActivity(intent)
            }
            R.id.tv_commit_order -> {
                // The add-address button is visible only while no address with a non-empty detail
                // is bound, so its visibility serves as the "no address" check.
                val tvAddAddr: TextView = findViewById(R.id.tv_add_addr)
                if (tvAddAddr.visibility == View.VISIBLE) {
                    ToastUtils.showToast(this, "还未添加地址！")
                    return
                }
                buildOrderParams()
            }
        }
    }

    /**
     * The refresh tag reloads the whole pre-order, replacing orderModel and any coupon choice
     * patched into it. The finish tag closes the screen.
     */
    override fun onRefresh(result: String) {
        if (result == RefreshActivity.eventTags.refreshTag()) {
            requestConfirmOrder()
        } else if (result == RefreshActivity.eventTags.finishTag()) {
            finish()
        }
    }

    /**
     * Only extras that are present overwrite fields, so absent ones keep their defaults. When
     * there is no maps extra, a map is built instead: goodsIds "11", counts "2" and activityId 5
     * give {goodsIds=11, counts=2, activityId=5}, while an activityId of 0 or null leaves that key
     * out.
     */
    private fun readIntentExtras() {
        if (intent.hasExtra("activityId")) activityId = intent.getIntExtra("activityId", 0)
        if (intent.hasExtra("goodsIds")) goodsIds = intent.getStringExtra("goodsIds")
        if (intent.hasExtra("counts")) counts = intent.getStringExtra("counts")
        if (intent.hasExtra("maps")) {
            maps = intent.getSerializableExtra("maps") as HashMap<String, String>
        } else {
            maps = HashMap()
            maps["goodsIds"] = goodsIds
            maps["counts"] = counts
            if (activityId != null && activityId != 0) maps["activityId"] = activityId.toString()
        }

        if (intent.hasExtra("subsidyId")) subsidyId = intent.getIntExtra("subsidyId", 0)
        if (intent.hasExtra("from")) from = intent.getStringExtra("from")
    }

    /**
     * Selected red-packet id as text, where empty means none. It is sent unchanged in the channel
     * parameters, the payment channel and the submit map.
     */
    private var hongbaoId = ""
    /**
     * Collects what the payment-channel lookup needs: red packet, counts, address, goods ids, a
     * fixed order type, and the coupon and subsidy ids held in orderModel. Coupon ids are gathered
     * space-separated and then joined with commas, so lines with coupons 7 and 9 give " 7 9",
     * which becomes "7,9". With no coupons the goodsCouponIds key is left out rather than sent
     * empty.
     */
    private fun buildOrderParams() {
        val params = HashMap<String, String>()
        params["hongbaoId"] = hongbaoId
        params["nums"] = counts
        params["addressId"] = addressId
        if (activityId != null && activityId != 0) params["activityId"] = activityId.toString()
        params["otherIds"] = goodsIds
        params["orderType"] = "goods"

        var goodsCouponIds = ""
        orderModel?.goods?.run {
            for (item in this) {
                if (item.goodsCoupon?.id != null) goodsCouponIds += " ${item.goodsCoupon?.id}"
            }
        }
        if (goodsCouponIds.isNotEmpty()) {
            goodsCouponIds = goodsCouponIds.trim().replace(" ", ",")
            params["goodsCouponIds"] = goodsCouponIds
        }

        // The subsidy id comes from the pre-order response, not from the subsidyId extra.
        orderModel?.subsidy?.subsidyId?.let {
            params["goodsSubsidyId"] = it.toString()
        }

        loadPaymentChannels(params)
    }

    private var availableCreditMoney = 0.0   //可用信用余额
    private var availableMoney = 0.0  //可用余额
    /**
     * Copies the balances from the channel response and injects the activity id only when it is
     * neither null nor 0; otherwise the channel keeps its own value. It then opens a fresh payment
     * dialog.
     */
    override fun onPayChannels(channels: PayChannel) {
        availableMoney = channels.availableMoney
        availableCreditMoney = channels.availableCreditMoney
        if (activityId != null && activityId != 0) channels.activityId = activityId ?: 0
        showPaymentDialog(channels)
    }

    /**
     * The response's mobile must be non-null, because !! throws otherwise. It is shown in the
     * verify-code dialog.
     */
    override fun onRechargeResult(buyBean: Byean) {
        showVerifyDialog(buyBean.mobile!!)

    }
    /**
     * orderNo was already set by the submit response, so a failed recharge sends the user to that
     * order's detail page. Unregistering stops this instance from receiving the red-packet and
     * address events.
     */
    override fun onRechargeError(resultMsg: String) {
        ToastUtils.showToast(this,resultMsg)
        EventBus.getDefault().unregister(this)
        var intent = Intent(this,MyShopDetailActivity::class.java)
        intent.putExtra("orderNo",orderNo)
        startActivity(intent)
    }

    /**
     * Runs from the PayDialog pay callback, so dialogPayWay already exists. Dialog amounts are
     * stripped of "$", "¥" and "-" before sending, so "-¥12.50" becomes "12.50". The toggles are
     * sent as the dialog's checked flags.
     */
    private fun submitOrder() {
        Log.e("Main","Confirm提交订单")
        showLoading("")
        val params = HashMap<String, String>()
        params["balanceAmount"] = dialogPayWay.balanceAmount.replace("$", "").replace("¥", "").replace("-", "")
        params["creditAmount"] = dialogPayWay.creditAmount.replace("$", "").replace("¥", "").replace("-", "")
        params["addressId"] = addressId
        if (activityId != null && activityId != 0) {
            params["activityId"] = activityId.toString()
            Log.e("Main","activityId不为空:"+activityId)
        }else{
            Log.e("Main","activityId为空")
        }
        params["goodsIds"] = goodsIds
        params["addressId"] = addressId
        params["counts"] = counts
        params["hongbaoId"] = hongbaoId
        params["isAutoUseBalance"] = dialogPayWay.balanceCheckedString
        params["isAutoUseCredit"] = dialogPayWay.creditCheckedString

        //请求Model
        val goodRequest = OrderRequestModel(
                token = SpUtil.getInstance().getString(SpUtil.keyUserToken),
                appVersion = AppInfo.appVersion,
                balanceAmount = dialogPayWay.balanceAmount.replace("$", "").replace("¥", "").replace("-", ""),
                creditAmount = dialogPayWay.creditAmount.replace("$", "").replace("¥", "").replace("-", ""),
                client = "Android",
                addressId = addressId,
                goodsSubsidyId = orderModel?.subsidy?.subsidyId,
                activityId = activityId,
                isAutoUseCredit = dialogPayWay.creditChecked,
                isAutoUseBalance = dialogPayWay.balanceChecked,
                goodsOrderItem = ArrayList<GoodsOrderItem>().apply {
                    // Each goods line carries its own coupon id taken from orderModel. A null
                    // orderModel produces an empty item list.
                    orderModel?.goods?.forEach {
                        add(GoodsOrderItem(
                                goodsId = it.id,
                                counts = it.goodsCount,
                                couponId = it.goodsCoupon?.id
                        ))
                    }
                }
        )


        // Both failure overloads turn a message containing "HTTP 503" into a busy-goods toast and
        // otherwise show the message. A null Throwable shows nothing.
        GoodsRequest.submitOrder(this, goodRequest, object : BaseObserver<SubmitBean?>() {
            override fun onSuccess(o: SubmitBean?) {
                submitSuccess(o)
            }

            override fun onFailure(e: Throwable?) {
                dismissLoading()
                if (e != null) {
                    if (e.message?.contains("HTTP 503") == true) {
                        ToastUtils.showToast(this@ShopConfirmOrderActivityNew, "商品过于火爆，请稍后再试")
                    } else {
                        ToastUtils.showToast(this@ShopConfirmOrderActivityNew, e.message ?: "")
                    }
                }
            }

            override fun onFailure(code: String?, msg: String?) {
                dismissLoading()
                if (msg?.contains("HTTP 503") == true) {
                    ToastUtils.showToast(this@ShopConfirmOrderActivityNew, "商品过于火爆，请稍后再试")
                } else {
                    ToastUtils.showToast(this@ShopConfirmOrderActivityNew, msg ?: "")
                }
            }

            private fun submitSuccess(bean: SubmitBean?) {
                bean?.let {
                    orderNo = it.orderNo
                    orderType = it.orderType
                    payOrderNo = it.orderNo

                    dialogPayWay.needPayMoney = it.needPayMoney
                    if (it.needPayMoney.toDouble() > 0) {
                        recharge(orderNo, orderType, dialogPayWay.payCode, "shop_toPay", it.orderNo)
                    } else {
                        dismissLoading()
                        WebJumpUtils.openWebviewWithParams(this@ShopConfirmOrderActivityNew,
                                it.payResult, it.orderNo, "", "shop_toPay", "")
                    }

                    // Appends the order number after the item and amount rows that
                    // bindOrderSummary added.
                    keyValues.add(KeyValue("订单编号:", bean.orderNo, ""))
                }
            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRedPacketChosen(red: RedPacketBean) {
        // A red packet event takes its packet (id 0 means none) and rebuilds the order parameters.
        // This requests the payment channels again, and onPayChannels then opens a new payment dialog.
        hongbaoId = if (red.id == 0) "" else red.id.toString()
        buildOrderParams()
    }

    /**
     * Handles an address chosen elsewhere. A non-empty detail binds the address and requests
     * freight for it, while an empty detail reloads the whole pre-order. detail must be non-null,
     * because !! throws otherwise.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun newAddress(address: UserAddress) {
        if (address.detail!!.isNotEmpty()) {
            addressId = address.id.toString()
            val tvUpdateAddress: TextView = findViewById(R.id.tv_update_address)
            tvUpdateAddress.text = "${address.provinceName}${address.cityName}${address.areaName}${address.detail}"
            val tvAddAddr: TextView = findViewById(R.id.tv_add_addr)
            tvAddAddr.visibility = View.GONE

            val llUserInfo: LinearLayout = findViewById(R.id.ll_user_info)
            llUserInfo.visibility = View.VISIBLE

            val tvUserName: TextView = findViewById(R.id.tv_use_name)
            tvUserName.text = address.name
            val tvUserTel: TextView = findViewById(R.id.tv_user_tel)
            tvUserTel.text = address.phone


            // Freight uses the addressId assigned just above, so this call must stay after that
            // assignment.
            requestFreight()
        } else {
            requestConfirmOrder()
        }
    }


    /**
     * Order number used by the verify-code submission and the cancel jump. It is set from the
     * submit response.
     */
    var payOrderNo = ""

    /**
     * Fills the channel with this order's context; orderNo stays empty because no order has been
     * created yet. Each call replaces dialogPayWay with a new dialog, so submitOrder and
     * showVerifyDialog read the latest one.
     */
    private fun showPaymentDialog(payChannel: PayChannel) {
        payChannel.apply {
            this.payType = "goods"
            this.hongbaoId = this@ShopConfirmOrderActivityNew.hongbaoId
            this.goosId = this@ShopConfirmOrderActivityNew.goodsIds
            this.orderNo = ""
            this.num = this@ShopConfirmOrderActivityNew.counts
            this.addressId = this@ShopConfirmOrderActivityNew.addressId
        }

        dialogPayWay = PayDialog(this, payChannel)
        dialogPayWay.orderModel = orderModel
        dialogPayWay.closeListener = null
        // Both card arguments are ignored. Paying always calls submitOrder, which reads the
        // amounts and toggles back from this dialog.
        dialogPayWay.payCallback = object : PayDialog.PayCallback {
            override fun onPay(bankCardId: String, bankCardName: String) {
                submitOrder()
            }
        }

        dialogPayWay.show()
    }

    /**
     * Assigned only inside showVerifyDialog.
     */
    lateinit var inputCodeDialog: PayCodeDialog
    /**
     * runOnUiThread keeps dialog creation on the UI thread whichever thread calls this. Confirming
     * sends token, client, app version, code and payOrderNo to submitFuiouRecharge. Cancelling
     * opens the order detail page for payOrderNo and leaves this screen open.
     */
    private fun showVerifyDialog(mobile: String) {
        runOnUiThread {
            inputCodeDialog = PayCodeDialog(this, dialogPayWay.bitmap, dialogPayWay.payName, dialogPayWay.needPayMoney, mobile)
            inputCodeDialog.setOkListener(object : VerifyCodeListener {
                override fun onResult(mobile: String, verifyCode: String) {
                    val params = HashMap<String, String>()
                    params["token"] = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                    params["client"] = "Android"
                    params["appVersion"] = AppInfo.appVersion
                    params["verifyCode"] = verifyCode
                    params["payOrderNo"] = payOrderNo
                    submitFuiouRecharge(params, payOrderNo)
                }
            })
            inputCodeDialog.setCancelListener(object :StringResultListener{
                override fun onResult(result: String, orderNo: String) {
                    val intent = Intent(this@ShopConfirmOrderActivityNew,MyShopDetailActivity::class.java)
                    intent.putExtra("orderNo",payOrderNo)
                    startActivity(intent)
                }
            })
            inputCodeDialog.show()
        }
    }

    /**
     * After the verify-code payment this screen closes, and the payment result page opens with the
     * returned payResult and order number.
     */
    override fun onFuiouResult(payResultBean: PayBean, orderNo: String) {
        finish()
        dismissLoading()
        WebJumpUtils.openWebviewWithParams(this,
                payResultBean.payResult, orderNo, "", "shop_toPay", "")
    }

    /**
     * Loads the pre-order for the current goods, counts, subsidy and activity. On success the
     * views are bound before orderModel is replaced, so the binders work from the argument and not
     * from the field. Failures run the observer's default handling and then hide loading.
     */
    private fun requestConfirmOrder() {
        Log.e("Main","Confirm requestApi")
        showLoading("")
        GoodsRequest.addBfOrder(this, goodsIds, counts, subsidyId, activityId,
                object : BaseObserver<BfFullOrderModel?>() {
                    override fun onSuccess(o: BfFullOrderModel?) {
                        bindBfOrder(o)
                    }

                    override fun onFailure(e: Throwable?) {
                        super.onFailure(e)
                        dismissLoading()
                    }

                    override fun onFailure(code: String?, msg: String?) {
                        super.onFailure(code, msg)
                        dismissLoading()
                    }

                    private fun bindBfOrder(bfFullOrderModel: BfFullOrderModel?) {
                        dismissLoading()
                        applyAddress(bfFullOrderModel?.address)
                        bindOrderSummary(bfFullOrderModel)
                        bindGoodsList(bfFullOrderModel)
                        orderModel = bfFullOrderModel
                    }
                })
    }

    /**
     * Shows the "no address" state when the address is missing or its detail is empty, which also
     * makes commit refuse to proceed. The trailing let still sets addressId for an address with an
     * empty detail: id 8 with an empty detail gives addressId "8" while the add button stays
     * visible.
     */
    private fun applyAddress(addr: AddressBean?) {
        if (addr == null || addr.detail.isNullOrEmpty()) {
            val tvUpdateAddress: TextView? = findViewById(R.id.tv_update_address)
            tvUpdateAddress?.text = "暂无收货地址"
            val llUserInfo: LinearLayout? = findViewById(R.id.ll_user_info)
            llUserInfo?.visibility = View.GONE
            val tvAddAddr: TextView? = findViewById(R.id.tv_add_addr)
            tvAddAddr?.visibility = View.VISIBLE
        } else {
            addressId = (addr.id ?: 0).toString()
            val tvUpdateAddress: TextView? = findViewById(R.id.tv_update_address)
            tvUpdateAddress?.text = "${addr.provinceName}${addr.cityName}${addr.areaName}${addr.detail}"
            val tvAddAddr: TextView? = findViewById(R.id.tv_add_addr)
            tvAddAddr?.visibility = View.GONE

            val llUserInfo: LinearLayout? = findViewById(R.id.ll_user_info)
            llUserInfo?.visibility = View.VISIBLE

            val tvUserName: TextView? = findViewById(R.id.tv_use_name)
            tvUserName?.text = addr.name
            val tvUserTel: TextView? = findViewById(R.id.tv_user_tel)
            tvUserTel?.text = addr.phone
        }
        addr?.let {
            addressId = (it.id ?: 0).toString()
        }
    }

    //总价
    lateinit var orderTotalMoney: String

    /**
     * Summary rows: name with count for each line, an amount row, then the order number. This
     * class only ever appends to the list, and each bindOrderSummary call adds one row per goods
     * line plus one amount row.
     */
    val keyValues = ArrayList<KeyValue>()

    /**
     * orderTotalMoney falls back to "0.00" when there is no model. This method is called again
     * after coupon and freight changes so the texts follow orderModel.
     */
    private fun bindOrderSummary(order: BfFullOrderModel?) {
        orderTotalMoney = order?.orderTotalMoney ?: "0.00"
        val tvGoodsCount: TextView? = findViewById(R.id.tv_goodsCount)
        tvGoodsCount?.text = "共${order?.totalCount}件"

        val tvTotalCount: TextView? = findViewById(R.id.tv_totalCount)
        tvTotalCount?.text = order?.orderAmountTotalStr

        val tvFactCount: TextView? = findViewById(R.id.tv_fact_count)
        tvFactCount?.text = order?.preferentialPriceTotalStr

        order?.goods?.run {
            forEach {
                keyValues.add(KeyValue(it.goodsName, "x" + it.goodsCount, ""))
            }
        }
        // An orderTotalMoney of "25.00" gives the amount row "25.00元".
        keyValues.add(KeyValue("支付金额：", order?.orderTotalMoney + "元", ""))
    }

    /**
     * Creates the adapter and wires the RecyclerView on the first call only. Later calls refill
     * the same dataList and notify the adapter. A null model changes nothing.
     */
    private fun bindGoodsList(order: BfFullOrderModel?) {
        order?.let {
            dataList.clear()
            dataList.addAll(it.goods ?: ArrayList())
            if (adapter == null) {
                adapter = ConfirmOrderAdapter(dataList as MutableList<Any>)
                val rvGoods: RecyclerView? = findViewById(R.id.rv_goods)
                val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                rvGoods?.setLayoutManager(linearLayoutManager)
                adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                        when (view?.id) {
                            R.id.ll_coupon -> {
                                // A position outside dataList is ignored.
                                if (position >= 0 && position < dataList.size) {
                                    showCouponDialog(position)
                                }
                            }
                        }
                    }
                })
                val rvGoods2 : RecyclerView? = findViewById(R.id.rv_goods)
                rvGoods2?.setAdapter(adapter)
            } else {
                adapter?.notifyDataSetChanged()
            }

            // A subsidy with meetQuota 100 and discount 9 shows "满100享9折", and its credit amount
            // text goes beside it.
            val subsidy = it.subsidy
            if (subsidy == null) {
                val llSubsidy: ConstraintLayout? = findViewById(R.id.ll_subsidy)
                llSubsidy?.visibility = View.GONE
            } else {
                val llSubsidy: ConstraintLayout? = findViewById(R.id.ll_subsidy)
                llSubsidy?.visibility = View.VISIBLE
                val tvSubsidyDesc: TextView? = findViewById(R.id.tv_subsidy_desc)
                tvSubsidyDesc?.text = "满${subsidy.meetQuota}享${subsidy.discount}折"
                val tvSubsidyValue: TextView? = findViewById(R.id.tv_subsidy_value)
                tvSubsidyValue?.text = subsidy.creditAmountStr

            }
            bindDistribution(order)
        }
    }

    /**
     * Shows the delivery label, plus the delivery text and express fee text joined by a space.
     */
    private fun bindDistribution(order: BfFullOrderModel?) {
        order?.let {
            val tvExpress: TextView? = findViewById(R.id.tv_distribution_str)
            tvExpress?.text = it.distributionLable
            val tvExpressDesc: TextView? = findViewById(R.id.tv_express_desc)
            tvExpressDesc?.text = it.distribution + " " + it.totalExpressFeeStr
        }
    }

    private fun showCouponDialog(position: Int) {
        val orderGoods = dataList[position]
        var goodsCouponIds = ""
        dataList.forEachIndexed { i, it ->
            if (i != position) if (it.goodsCoupon?.id != null) goodsCouponIds += ",${it.goodsCoupon?.id}"
        }
        // 排除其他商品已选的优惠券
        val excludeIds = if (goodsCouponIds.isEmpty()) null else goodsCouponIds.substring(1)
        val selectCouponDialog = SelectCouponDialog(this, orderGoods.goodsCoupon?.id, orderGoods.id, orderGoods.goodsAmountTotal, excludeIds)
        selectCouponDialog.listener = object : SelectCouponDialog.OnCouponSelectedListener {
            override fun onCouponSelected(coupon: BfGoodsCoupon?) {
                applyCoupon(orderGoods, coupon, position)
            }
        }
        selectCouponDialog.show(supportFragmentManager, "selectCouponDialog")
    }

    /**
     * Requests recomputed prices as if the line at position used the new coupon (null clears it),
     * while the other lines keep theirs. Positions match because dataList is filled from the same
     * goods list that orderModel holds. The coupon is stored on the line only after a successful
     * response.
     */
    private fun applyCoupon(orderGoods: BfOrderModel, coupon: BfGoodsCoupon?, position: Int) {
        var goodsCouponIds = ""
        orderModel?.goods?.forEachIndexed { ix, it ->
            val id = if (ix == position) coupon?.id else it.goodsCoupon?.id
            if (id != null) goodsCouponIds += " $id"
        }

        if (goodsCouponIds.isNotEmpty()) {
            goodsCouponIds = goodsCouponIds.trim().replace(" ", ",")
        }

        Log.e("Main","Confirm getPrice")
        showLoading("")
        val goods = ArrayList<GoodsOrderRequestModel>()
        orderModel?.goods?.forEachIndexed { idx, it ->
            val id = if (idx == position) coupon?.id else it.goodsCoupon?.id
            goods.add(GoodsOrderRequestModel(it.id, id, it.goodsAmountTotal))
        }

        val request = PreferentialPriceRequestModel(
                token = SpUtil.getInstance().getString(SpUtil.keyUserToken),
                appVersion = AppInfo.appVersion,
                orderAmountTotal = orderModel?.orderAmountTotal,
                subsidyAmount = orderModel?.subsidy?.creditAmount,
                goodsOrderItems = goods
        )
        GoodsRequest.getPreferentialPrice(this, request, object : BaseObserver<PreferentialPriceModel?>() {
            override fun onSuccess(o: PreferentialPriceModel?) {
                applyPreferential(o)
            }

            // Copies the new totals into orderModel, and copies each line's prices from the
            // response item with the same goodsId. A line with no match keeps its old prices.
            // takeIf only runs the assignments, and its result is discarded.
            private fun applyPreferential(data: PreferentialPriceModel?) {
                dismissLoading()
                orderModel?.orderAmountTotal = data?.orderAmountTotal
                orderModel?.orderAmountTotalStr = data?.orderAmountTotalStr
                orderModel?.preferentialPriceTotalStr = data?.preferentialPriceStr
                orderModel?.preferentialPriceTotal = data?.preferentialPrice

                orderModel?.goods?.forEach {
                    data?.goodsOrderItems?.firstOrNull { p -> p.goodsId == it.id }?.takeIf { item ->
                        // 匹配后的操作
                        it.goodsPreferentialPrice = item.goodsPreferentialPrice
                        it.goodsPreferentialPriceStrValue = item.goodsPreferentialPriceStr
                        it.goodsAmountTotal = item.goodsTotalAmount
                        true
                    }
                }
                // orderGoods is the same object that orderModel.goods holds, so this sets the
                // coupon that later submissions read.
                orderGoods.goodsCoupon = coupon
                adapter?.notifyDataSetChanged()
                bindOrderSummary(orderModel)
            }

            override fun onFailure(e: Throwable?) {
                super.onFailure(e)
                dismissLoading()
            }

            override fun onFailure(code: String?, msg: String?) {
                super.onFailure(code, msg)
                dismissLoading()
            }
        })

    }

    //获取运费
    private fun requestFreight() {
        // Sends each line's goods id, count and coupon with the new addressId and the subsidy
        // credit amount. If no pre-order has loaded, the goods list is empty.
        val goods = ArrayList<CurrentGoodItem>()
        orderModel?.goods?.forEach {
            goods.add(CurrentGoodItem(it.id, it.goodsCount, it.goodsCoupon?.id))
        }
        val request = ChangeAddressRequestModel(SpUtil.getInstance()
                .getString(SpUtil.keyUserToken), AppInfo.appVersion, addressId, orderModel?.subsidy?.creditAmount, goods)
        Log.e("Main","Confirm getFreight")
        showLoading("")
        GoodsRequest.getGoodsOrderFreight(this, request, object : BaseObserver<ChangeAddressResponseModel?>() {
            override fun onSuccess(o: ChangeAddressResponseModel?) {
                applyFreight(o)
            }

            // Patches the totals, express fee and delivery fields into orderModel, then rebinds
            // the summary and delivery texts; the goods list is left as it is. A null response
            // only hides loading.
            private fun applyFreight(data: ChangeAddressResponseModel?) {
                dismissLoading()
                if (data != null) {
                    orderModel?.orderAmountTotal = data.orderAmountTotal
                    orderModel?.orderAmountTotalStr = data.orderAmountTotalStr
                    orderModel?.preferentialPriceTotal = data.preferentialPriceTotal
                    orderModel?.preferentialPriceTotalStr = data.preferentialPriceTotalStr
                    orderModel?.totalExpressFee = data.expressFee
                    orderModel?.totalExpressFeeStr = data.expressFeeStr
                    orderModel?.distribution = data.distribution
                    orderModel?.distributionLable = data.distributionLable
                    bindOrderSummary(orderModel)
                    bindDistribution(orderModel)
                }
            }

            override fun onFailure(e: Throwable?) {
                super.onFailure(e)
                dismissLoading()
            }

            override fun onFailure(code: String?, msg: String?) {
                super.onFailure(code, msg)
                dismissLoading()
            }
        })
    }


    /**
     * The plain string "confirmGood" is posted on every destroy when from is "tab", whether or not
     * an order was placed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (from == "tab") EventBus.getDefault().post("confirmGood")
    }


}
