/*
 * Base fragment for payment screens that fetches payment channels, submits recharge orders and
 * routes the server's answer to the matching payment handoff. Subclasses supply the four abstract
 * callbacks, which receive channel lists, unhandled recharge results, Fuiou payment data and error
 * text. submitRecharge picks the route from pay_channel: a cashier SDK call, the Alipay app, a
 * WeChat mini program or a web page. Any unrecognised channel without a URL goes to onByeanLoaded.
 * For the sand_syt route the return URL is kept in alipayUrl, and EventCall opens it later when an
 * alipay PayEvent arrives on the main thread.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.pay.paytypelibrary.PayUtil
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.mivetia.rancher.bean.Byean
import com.mivetia.rancher.bean.PayBean
import com.mivetia.rancher.bean.PayChannel
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.LogUtils
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import pay.PayEvent

abstract class BasePaymentDialog : BaseFragment() {
    lateinit var payWayDialog: PayDialog
    lateinit var orderType: String

    /**
     * Holds the return URL from the sand_syt channel; while it is null or empty, EventCall ignores
     * alipay events.
     */
    var alipayUrl: String? = ""

    abstract fun onPayChannelLoaded(payChannel: PayChannel)
    abstract fun onByeanLoaded(byean: Byean)
    abstract fun onPayBeanLoaded(payBean: PayBean)
    abstract fun showError(msg: String)

    /**
     * Loading is shown before the request and hidden on both outcomes. On error only a toast is
     * shown, and activity!! throws if the fragment has been detached by then.
     */
    fun fetchPaymentChannels(params: HashMap<String, String>) {
        showLoading("")
        HttpUtil.getData("assets/getPaymentChannel", params, PayChannel::class.java)
            .subscribe(object : HttpObserver<PayChannel>() {
                override fun onError(e: Throwable) {
                    hideLoading()
                    ToastUtils.showToast(activity!!, e.message ?: "")
                }

                override fun onNext(payChannel: PayChannel) {
                    hideLoading()
                    onPayChannelLoaded(payChannel)
                }
            })
    }

    fun submitRecharge(orderNo: String, orderType: String, bankId: String, tag: String) {
        // The server identifies the order and card by these three keys. tag is not sent and is
        // used only on the web view route.
        val mmap = HashMap<String, String>()
        mmap["orderNo"] = orderNo
        mmap["orderType"] = orderType
        mmap["bankCardId"] = bankId
        HttpUtil.postData("assets/toRecharge", mmap, Byean::class.java)
            .subscribe(object : HttpObserver<Byean>() {
                override fun onError(e: Throwable) {
                    hideLoading()
                    showError(e.message.toString())
                    ToastUtils.showToast(activity!!, e.message ?: "")
                }

                override fun onNext(byean: Byean) {
                    hideLoading()
                    // Each channel stores payResult where the host PayActivity reads it
                    // (BaseTradeActivity.jumpUrl) and in prefs before handing off, so the result
                    // can be read after the external cashier or app returns.
                    // The Alipay-based channels also set payPending.
                    val type = byean.pay_channel
                    when (type) {
                        "sand_syt_ysf" -> {
                            BaseTradeActivity.jumpUrl = byean.payResult
                            SpUtil.getInstance().putString("payResult", byean.payResult)
                            // encrypt is parsed as JSON and re-serialized before it reaches the
                            // cashier, so a non-JSON value makes JSONObject throw. A null value
                            // skips the handoff after payResult has been stored.
                            byean.encrypt?.let { PayUtil.CashierPay(activity, JSONObject(it).toString()) }
                        }
                        "sand_syt_wx" -> {
                            BaseTradeActivity.jumpUrl = byean.payResult
                            SpUtil.getInstance().putString("payResult", byean.payResult)
                            byean.encrypt?.let { PayUtil.CashierPay(activity, JSONObject(it).toString()) }
                        }
                        "sand_syt_al" -> {
                            BaseTradeActivity.payPending = true
                            BaseTradeActivity.jumpUrl = byean.payResult
                            SpUtil.getInstance().putString("payResult", byean.payResult)
                            byean.encrypt?.let { PayUtil.CashierPay(activity, JSONObject(it).toString()) }
                        }
                        "ada_al_pay" -> {
                            BaseTradeActivity.payPending = true
                            BaseTradeActivity.jumpUrl = byean.payResult
                            SpUtil.getInstance().putString("payResult", byean.payResult)
                            byean.expend?.let { openAlipayScheme(it.pay_info) }
                        }
                        "ada_wx_pay" -> {
                            BaseTradeActivity.jumpUrl = byean.payResult
                            SpUtil.getInstance().putString("payResult", byean.payResult)
                            byean.expend?.let { info ->
                                val api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
                                val req = WXLaunchMiniProgram.Req()
                                req.userName = info.gh_ori_id
                                req.path = info.path
                                // A missing miniProgramType falls back to 1.
                                req.miniprogramType = info.miniProgramType ?: 1
                                // A false result from sendReq shows a toast asking the user to
                                // check that WeChat is installed correctly.
                                if (!api.sendReq(req) && context != null) {
                                    context?.let { ToastUtils.showToast(it, "请检查是否正确安装了微信") }
                                }
                            }
                        }
                        "sand_syt" -> {
                            // Unlike the other routes, this one stores no payResult. It keeps
                            // returnUrl so that EventCall can open it after an alipay event is
                            // posted.
                            alipayUrl = byean.returnUrl
                            SandPayLauncher.openSandPay(activity, byean.encrypt)
                        }
                        else -> {
                            // A non-empty url opens a web view carrying the order number and tag.
                            // payResult and nolink must then be non-null, because the !! operators
                            // throw otherwise.
                            if (byean.url != null && byean.url!!.isNotEmpty()) {
                                WebJumpUtils.openWebviewWithParams(activity!!, byean.url!!, orderNo, byean.payResult!!, tag, byean.nolink!!)
                            } else {
                                Log.e("Main", "112支付")
                                onByeanLoaded(byean)
                            }
                        }
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun EventCall(payEvent: PayEvent) {
        if ("alipay" == payEvent.type) {
            if (!TextUtils.isEmpty(alipayUrl)) {
                LogUtils.log("Jump_For_Alipay_url = $alipayUrl")
                context?.let { WebJumpUtils.openWebview(it, alipayUrl!!, tag!!) }
            }
        }
    }

    fun submitFuiouRecharge(params: HashMap<String, String>) {
        showLoading("")
        HttpUtil.postData("assets/recharge/fuiou", params, PayBean::class.java)
            .subscribe(object : HttpObserver<PayBean>() {
                override fun onError(e: Throwable) {
                    hideLoading()
                    ToastUtils.showToast(activity!!, e.message.toString())
                }

                override fun onNext(payBean: PayBean) {
                    hideLoading()
                    onPayBeanLoaded(payBean)
                    // The stored Fuiou value is cleared to an empty string after the subclass has
                    // handled the result.
                    SpUtil.getInstance().putString(SpUtil.keyFuiou, "")
                }
            })
    }

    // Hands the payment code to the Alipay app through its scan scheme
    private fun openAlipayScheme(mPayInfo: String) {
        val startIntent = Intent()
        startIntent.action = Intent.ACTION_VIEW
        startIntent.data = Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=$mPayInfo")
        startActivity(startIntent)
    }
}
