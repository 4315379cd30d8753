/*
 * Drives the payment flow shared by trade screens. loadPaymentChannels fetches the channels to
 * offer. recharge creates the payment and routes it by pay_channel to a Sand cashier, a WeChat
 * mini program, an Alipay scheme link, a web page or the subclass. submitFuiouRecharge confirms a
 * payment entered through the verification-code dialog, and results reach subclasses through the
 * four abstract callbacks. Returning from an outside payment app is tracked in companion state
 * that onResume, onNewIntent and finishPayAndOpenWeb consume to open the result page in
 * WebviewActivity once.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.pay.paytypelibrary.OrderInfo
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import com.mivetia.rancher.ActivityStack
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.Byean
import com.mivetia.rancher.bean.PayBean
import com.mivetia.rancher.bean.PayChannel
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.LogUtils
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import pay.PayEvent

abstract class BaseTradeActivity : RefreshActivity() {
    /**
     * Holds the last channel-request parameters minus four order keys and can only be written from
     * inside this class.
     */
    var tradeParams: HashMap<String, String>? = null
        private set

    lateinit var dialogPayWay: PayDialog

    lateinit var dialog_sendCode: PayCodeDialog

    /**
     * Set only by the sand_syt recharge branch. It is opened in the in-app web page by
     * onActivityResult on RESULT_OK or by a PayEvent of type alipay.
     */
    var returnUrl: String? = ""
    var nolink: String? = ""

    abstract fun onRechargeError(errorMsg: String)
    abstract fun onRechargeResult(bean: Byean)
    abstract fun onPayChannels(bean: PayChannel)
    abstract fun onFuiouResult(bean: PayBean, orderNo: String)

    /**
     * 加载支付信息
     */
    fun loadPaymentChannels(maps: HashMap<String, String>) {
        showLoading("")
        Log.e("Main", "BaseTradeActivity")
        tradeParams = maps
        // Cloning before removing keys leaves the caller's map, and so the request body, with
        // otherIds, nums, addressId and orderType intact.
        tradeParams = maps.clone() as HashMap<String, String>
        tradeParams!!.remove("otherIds")
        tradeParams!!.remove("nums")
        tradeParams!!.remove("addressId")
        tradeParams!!.remove("orderType")
        val url = "assets/getPaymentChannel"
        // The request sends the caller's full map, not the trimmed tradeParams copy.
        val observable = HttpUtil.getData(url, maps, PayChannel::class.java)
        val observer: HttpObserver<PayChannel> = object : HttpObserver<PayChannel>() {
            override fun onNext(t: PayChannel) {
                dismissLoading()
                onPayChannels(t)
            }

            override fun onError(e: Throwable) {
                dismissLoading()
                ToastUtils.showToast(this@BaseTradeActivity, e.message ?: "")
            }

            // When the observer's onFinish callback runs, the loading indicator is dismissed and
            // PwdLoginActivity is opened.
            override fun onFinish() {
                super.onFinish()
                dismissLoading()
                startActivity(Intent(this@BaseTradeActivity, PwdLoginActivity::class.java))
            }

        }
        observable.subscribe(observer)
    }

    /**
     * Shared by every instance, so a payment started on one trade screen is finished by whichever
     * trade screen next resumes or receives a new intent. jumpUrl holds the page to open,
     * jumpCount counts resumes while it is set, and payPending marks an Alipay payment awaiting
     * return.
     */
    companion object {
        // 这个Url是同我们自己返回的h5Url 处理跳转逻辑
        var jumpUrl: String? = ""
        var jumpCount: Int = 0

        // 标记支付中状态：点击支付后设置，返回后消费
        var payPending: Boolean = false
    }

    /**
     * 确认充值操作
     *
     * @param orderNo   订单号
     * @param orderType 购体类型
     * @param bankId    充值类型id，目前是银行卡id
     * @param tag       打开支付网页时传入的标记
     * @param id        打开支付网页时传入的id
     */
    fun recharge(
        orderNo: String, orderType: String,
        bankId: String, tag: String, id: String
    ) {
        // Only the three ids go to the server. tag and id are used only if the result falls
        // through to the web page branch.
        val params = HashMap<String, String>()
        params["orderNo"] = orderNo
        params["orderType"] = orderType
        params["bankCardId"] = bankId
        val observable =
            HttpUtil.postData("assets/toRecharge", params, Byean::class.java)
        val observer: HttpObserver<Byean> = object : HttpObserver<Byean>() {
            override fun onNext(t: Byean) {
                dismissLoading()
                // Every branch except sand_syt and the fallback stores payResult both in jumpUrl
                // and in SpUtil under payResult, so a later onResume can open it.
                when (t.pay_channel) {
                    "sand_syt" -> {
                        returnUrl = t.returnUrl
                        SandPayLauncher.openSandPay(this@BaseTradeActivity, t.encrypt)
                    }
                    "sand_syt_wx" -> {//杉德微信
                        jumpUrl = t.payResult
                        SpUtil.getInstance().putString("payResult", t.payResult)
                        // encrypt must be a JSON object string, since JSONObject throws on
                        // anything else. A null encrypt skips the cashier call while jumpUrl stays
                        // set.
                        t.encrypt?.let {
                            PayUtil.CashierPay(
                                this@BaseTradeActivity,
                                JSONObject(it).toString()
                            )
                        }
                    }
                    "sand_syt_al" -> {//杉德支付宝
                        // With payPending set, the next onResume opens jumpUrl at once instead of
                        // waiting for a second resume.
                        payPending = true
                        jumpUrl = t.payResult
                        SpUtil.getInstance().putString("payResult", t.payResult)
                        t.encrypt?.let {
                            PayUtil.CashierPay(
                                this@BaseTradeActivity,
                                JSONObject(it).toString()
                            )
                        }
                    }
                    "sand_syt_ysf" -> {//杉德云闪付
                        jumpUrl = t.payResult;
                        SpUtil.getInstance().putString("payResult", t.payResult);
                        t.encrypt?.let {
                            PayUtil.CashierPay(
                                this@BaseTradeActivity,
                                JSONObject(it).toString()
                            )
                        }
                    }
                    "ada_wx_pay" -> {//Ada微信支付
                        jumpUrl = t.payResult
                        SpUtil.getInstance().putString("payResult", t.payResult)
                        val expend = t.expend
                        expend?.let {
                            //获取sendReq实例
                            val wxApi: IWXAPI = WXAPIFactory.createWXAPI(
                                this@BaseTradeActivity,
                                "YOUR_WECHAT_APP_ID"
                            );
                            val req = WXLaunchMiniProgram.Req();
                            //设置小程序原始ID
                            req.userName = expend.getGh_ori_id();
                            //设置路径，小程序启动页
                            req.path = expend.getPath();
                            // A missing mini program type falls back to 1.
                            req.miniprogramType = expend.getMiniProgramType()?.toInt() ?: 1;

                            //发送
                            if (!wxApi.sendReq(req)) {
                                ToastUtils
                                    .showToast(this@BaseTradeActivity, "请检查是否正确安装了微信")
                            }
                        }
                    }

                    "ada_al_pay" -> {//Ada支付宝支付
                        payPending = true;
                        jumpUrl = t.payResult;
                        SpUtil.getInstance().putString("payResult", t.payResult);
                        val expend = t.expend
                        if (expend != null) {
                            // pay_info is appended to the alipays link built in startAlipayScheme.
                            // payPending is already set so the return opens jumpUrl.
                            startAlipayScheme(expend.getPay_info())
                        };
                    }
                    else -> if (t.url != null && t.url!!.length > 0) {
                        WebJumpUtils.openWebviewWithParams(
                            this@BaseTradeActivity,
                            t.url!!, id, t.payResult!!,
                            tag, t.nolink!!
                        )
                    } else onRechargeResult(t)
                }
            }

            override fun onError(e: Throwable) {
                dismissLoading()
                // The subclass is told before the toast. A null message reaches onRechargeError as
                // the text null but shows an empty toast.
                onRechargeError(e.message.toString())
                ToastUtils.showToast(this@BaseTradeActivity, e.message ?: "")
            }

        }
        observable.subscribe(observer)
    }

    /**
     * ACTION_VIEW hands the alipays link to whichever installed app handles that scheme.
     */
    private fun startAlipayScheme(qrCode: String?) {

        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val uri = "alipays://platformapi/startapp?saId=10000007&qrcode="+qrCode
        intent.data = Uri.parse(uri)
        startActivity(intent)
    }

    fun showVerifyCodeDialog(tel: String, order: String) {
        // Builds the dialog from the pay-way dialog's current choice, so dialogPayWay must
        // already be initialised.
        runOnUiThread {
            // runOnUiThread lets this be called from a network callback on another thread.
            dialog_sendCode = PayCodeDialog(
                this@BaseTradeActivity,
                dialogPayWay.getBitmap(),
                dialogPayWay.getPayName(),
                dialogPayWay.getNeedPayMoney(),
                tel
            )
            dialog_sendCode.setOkListener(object : VerifyCodeListener {
                // The entered code is sent with the stored user token, client type, app version
                // and order number. str is not used.
                override fun onResult(str: String, code: String) {
                    val params = HashMap<String, String>()
                    val token: String = SpUtil.getInstance().getString(SpUtil.keyUserToken)
                    params["token"] = token
                    params["client"] = "Android"
                    params["appVersion"] = AppInfo.appVersion
                    params["verifyCode"] = code
                    params["payOrderNo"] = order
                    submitFuiouRecharge(params, order)
                }

            })
            dialog_sendCode.setCancelListener(object : StringResultListener {
                override fun onResult(
                    str: String,
                    code: String
                ) {
                    // Cancelling closes both this dialog and the pay-way dialog.
                    dialog_sendCode.dismiss()
                    dialogPayWay.dismiss()
                }

            })
            dialog_sendCode.show()
        }
    }

    /**
     * 提交富友支付
     *
     * @param maps
     */
    fun submitFuiouRecharge(maps: HashMap<String, String>, orderNo: String) {
        var observable =
            HttpUtil.postData("assets/recharge/fuiou", maps, PayBean::class.java)
        var observer: HttpObserver<PayBean> = object : HttpObserver<PayBean>() {
            override fun onNext(t: PayBean) {
                // The subclass handles the result before the stored keyFuiou value is set to an
                // empty string.
                dismissLoading()
                onFuiouResult(t, orderNo)
                SpUtil.getInstance().putString(SpUtil.keyFuiou, "")
            }

            override fun onError(e: Throwable) {
                dismissLoading()
                ToastUtils.showToast(this@BaseTradeActivity, e.message.toString())
            }

            // Same onFinish handling as in loadPaymentChannels: dismiss loading, then open
            // PwdLoginActivity.
            override fun onFinish() {
                super.onFinish()
                dismissLoading()
                startActivity(Intent(this@BaseTradeActivity, PwdLoginActivity::class.java))
            }

        }
        observable.subscribe(observer)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log(
            "Pay_Result_On_onActivityResult: requestCode = " + requestCode + ", resultCode = "
                    + resultCode + ", data = " + data
        )

        /////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////// 1. 获取支付回调结果 ////////////////////////////////////////////
        if (requestCode == 2001) {
            // In this branch, any message extra is shown as a toast, and RESULT_OK opens returnUrl
            // in the in-app web page.
            data?.let {
                if (data.hasExtra("message")) {
                    val value: String = data.getStringExtra("message")!!
                    ToastUtils.showToast(this@BaseTradeActivity,value)
                }
            }

            if (resultCode == Activity.RESULT_OK) {
                //跳转到我们自己的WebView
                WebJumpUtils.openWebview(this@BaseTradeActivity, returnUrl!!, nolink!!)
            }
        } else if (requestCode == 100) {
            //获取订单实体类
            val orderInfo =
                if (data != null) data.getSerializableExtra("orderInfo") as? OrderInfo else null;
            // The safe cast gives null when data or the orderInfo extra is missing or of another
            // type, and then nothing happens.
            orderInfo?.let {
                // Fields are checked in order and only the first non-empty one acts. With both
                // tokenId and tradeNo set, only the mini program opens. sandTn or tradeUrl alone
                // do nothing.
                if (!TextUtils.isEmpty(orderInfo.tokenId)) { //若数据不为空，前往开启小程序
                    launchWeChatMiniProgram(this@BaseTradeActivity, orderInfo);
                } else if (!TextUtils.isEmpty(orderInfo.tradeNo)) {
                    startUnionPay(this@BaseTradeActivity, orderInfo.tradeNo);
                } else if (!TextUtils.isEmpty(orderInfo.sandTn)) {

                } else if (!TextUtils.isEmpty(orderInfo.tradeUrl)) {

                }
            }

        }
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// 4. EventBus处理异步事件 ///////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun EventCall(event: PayEvent): Unit {
        // Only events of type alipay act, and only when returnUrl is non-empty.
        if ("alipay".equals(event.type)) {
            if (!TextUtils.isEmpty(returnUrl)) {
                WebJumpUtils.openWebview(this, returnUrl!!, nolink!!)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides any loading indicator when another app or screen, such as a payment app, takes the
        // foreground.
        dismissLoading()
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////// 7. 拉起小程序支付 //////////////////////////////////////////
    open fun launchWeChatMiniProgram(context: Context?, orderInfo: OrderInfo) {
        //拉起微信小程序支付
        val iwxapi = WXAPIFactory.createWXAPI(context, orderInfo.wxAppId)
        // The app id comes from the order itself and is registered before sendReq.
        iwxapi.registerApp(orderInfo.wxAppId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId
        // pathUrl pages/pay with tokenId abc gives pages/pay?token_id=abc.
        req.path = orderInfo.pathUrl + "?token_id=" + orderInfo.tokenId
        req.miniprogramType = orderInfo.miniProgramType.toInt()
        iwxapi.sendReq(req)
    }

    /**
     * The trade number from OrderInfo.tradeNo is the only order data passed to UnionPay.
     */
    open fun startUnionPay(context: Context?, tn: String?) {
        //生产环境
        UPPayAssistEx.startPay(context, null, null, tn, "00");
    }


    override fun onResume() {
        super.onResume()
        // 1. 刚点击支付并返回 → 立即跳转
        if (payPending) {
            // A pending Alipay payment is finished on the first resume.
            finishPayAndOpenWeb()
        } else {
            // 2. 双保险逻辑
            when {
                // Worked case: a Sand WeChat payment sets jumpUrl with jumpCount 0. The first
                // resume raises the count to 1 and the second to 2, which opens the page and
                // resets it to 0. While jumpUrl is empty the count does not move.
                jumpCount == 2 -> {
                    // 完成双回调
                    jumpCount = 0;
                }
                jumpCount < 2 -> {
                    if (!jumpUrl.isNullOrEmpty()) {
                        jumpCount++
                    }
                }
            }

            // putExtra copies the URL into the intent before also clears jumpUrl, so a later
            // resume or onNewIntent cannot open it again.
            if (!jumpUrl.isNullOrEmpty() && jumpCount == 2) {
                Log.i("BaseTrade", "跳转WebView")
                val intent = Intent(this@BaseTradeActivity, WebviewActivity::class.java)
                intent.putExtra("url", jumpUrl)
                val textTag =
                    if (ActivityStack.isCowConfirmOrderOnTop()) "bf_cow" else "bf_pay"
                intent.putExtra("tag", textTag).also { jumpUrl = null }
                startActivity(intent)
            }
            // Leaves the count at 0 for the next payment.
            if (jumpCount == 2) {
                jumpCount = 0;
            }
        }

    }

    /**
     * Clears payPending, then opens jumpUrl once with tag bf_cow when ActivityStack reports the
     * cow confirm order screen on top and bf_pay otherwise. It then nulls jumpUrl and resets
     * jumpCount. When both onResume and onNewIntent call it, the first uses the URL and the second
     * finds it empty.
     */
    private fun finishPayAndOpenWeb() {
        payPending = false
        if (!jumpUrl.isNullOrEmpty()) {
            val intent = Intent(this@BaseTradeActivity, WebviewActivity::class.java)
            intent.putExtra("url", jumpUrl)
            val textTag = if (ActivityStack.isCowConfirmOrderOnTop())
                "bf_cow" else "bf_pay"
            intent.putExtra("tag", textTag).also { jumpUrl = null }
            startActivity(intent)
        }
        jumpCount = 0
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("BaseTrade", "BaseTrade onNewIntent")

        intent?.data?.let { uri ->
            if (uri.getQueryParameter("payCode") == "2") {
                // Reached only when the new intent's data carries payCode 2. Other intents, and
                // intents without data, are ignored.
                Log.e("BaseTrade", "支付宝支付成功")
                finishPayAndOpenWeb()
            }
        }
    }
}
