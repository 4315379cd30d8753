/*
 * Shows a web page in a WebView, adds the stored user token to its loads, and turns the page's
 * jump-prefix urls into native actions: payment, sharing, dialing, routing and coupon lookups.
 * initView reads the intent extras, configures the WebView and loads the url. After that, every
 * navigation passes through the WebViewClient into handleUrl. A "pay" jump fills the shared order
 * fields (orderType, orderNo, goodsIds, hongbaoId, counts, addressId) through applyOrderParams.
 * onPayChannels later reads those fields to build the PayDialog, whose callback either submits a
 * new order or recharges an existing orderNo, so a pay jump must arrive before the dialog is used.
 * Back navigation tries backUrl first, then the WebView history, and last a native screen picked
 * by the tag extra.
 */
package com.mivetia.rancher.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.Byean
import com.mivetia.rancher.bean.ImmediateUseGoodsList
import com.mivetia.rancher.bean.PayBean
import com.mivetia.rancher.bean.PayChannel
import com.mivetia.rancher.bean.ShareBean
import com.mivetia.rancher.bean.SubmitBean
import com.mivetia.rancher.exception.ApiException
import com.mivetia.rancher.http.BaseObserver
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.http.request.GoodsRequest
import com.mivetia.rancher.utils.UrlDecodeUtils
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.utils.LogUtils
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil
import org.greenrobot.eventbus.EventBus
import unnamed.BaseActivity
import unnamed.BaseTradeActivity
import unnamed.PayDialog
import unnamed.PromptDialog
import unnamed.ShareDialog
import unnamed.ShareCallback
import unnamed.ShareHelper
import java.io.Serializable
import java.net.URLDecoder

/**
 * Deprecation warnings are suppressed because the class uses the no-argument Handler constructor,
 * setRenderPriority and the string-url overload of shouldOverrideUrlLoading.
 */
@Suppress("DEPRECATION")
class WebviewActivity :BaseTradeActivity() {

    /**
     * Filled asynchronously by the callback in loadShareInfo, and only for urls containing
     * "shareId". Until that lookup returns, the right title button and the share jumps do nothing.
     */
    var shareBean: ShareBean? = null

    /**
     * Set from the paramKey extra in initView; stays empty when the extra is absent.
     */
    private var param: String= ""

    private val goodsOrderType = "goods"

    /**
     * Bound to the main thread's looper. A message with what 0 only finishes the page; any other
     * value opens HomeActivity first. handleUrl sends 0 with a 1000 ms delay after LinkRouter has
     * opened a native screen, so this page closes about a second later.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0){
                finish()
            }else{
                startActivity(Intent(this@WebviewActivity, HomeActivity::class.java))
            }
            finish()
        }
    }

    /**
     * onPayChannels compares orderType against this value to pick the investment submit path over
     * the goods path.
     */
    fun investmentOrderType(): String {
        return "investment"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_define_webview
    }

    /**
     * Taken from the urlKey extra. initView dereferences it with !!, so the activity expects that
     * extra to be present. Its host also decides whether onRefresh sends the token.
     */
    var webUrl: String? = null
        private set
    /**
     * Set only by loadShareInfo, when the url has toLink=1 and the share data carries a link. The
     * right button then opens this url in a new WebviewActivity instead of the share dialog.
     */
    var payUrl: String = ""

    /**
     * Reloads the page, then loads the current url again with a fresh token, but only when its
     * host matches webUrl's host. Any old token parameter is stripped first.
     */
    override fun onRefresh(tag: String) {
        findViewById<WebView>(R.id.webView).reload()
        var url = (findViewById<View>(R.id.webView) as WebView).url!!.replace(Regex("[?&]token=[^&#]*"), "")
        if (!url.contains("?")) url = url.replaceFirst("&", "?")
        if (Uri.parse(url).host != Uri.parse(webUrl).host) {
            // another site than the page's own: only reloaded above, the user's token is not sent there
        } else if(url.contains("?")){
            findViewById<WebView>(R.id.webView).loadUrl(
                "$url" +
                        "&token=${SpUtil.getInstance().getString(SpUtil.keyUserToken)}")
        }else{
            findViewById<WebView>(R.id.webView).loadUrl(
                "$url" +
                        "?token=${SpUtil.getInstance().getString(SpUtil.keyUserToken)}")
        }

        // Share data is looked up again so the right button matches the refreshed page.
        loadShareInfo((findViewById<View>(R.id.webView) as WebView).url!!)
    }

    override fun initView() {

        super.initView()

        findViewById<View>(R.id.back_web).setOnClickListener { handleBack() }
        // A logged-out user (empty stored token) is sent to PwdLoginActivity. A logged-in user
        // gets action only once shareBean has loaded: the payUrl page when webUrl has toLink=1 and
        // payUrl is set, otherwise the share dialog.
        findViewById<View>(R.id.tv_right_web).setOnClickListener {

            if (SpUtil.getInstance().getString(SpUtil.keyUserToken).isNotEmpty()){
            if (shareBean != null) {
                if (webUrl!!.contains("toLink=1") && payUrl.isNotEmpty()) {
                    startActivity(Intent(this@WebviewActivity, WebviewActivity::class.java)
                        .putExtra(urlKey, payUrl))
                } else if (shareBean != null) {
                    ShareDialog(this@WebviewActivity, shareBean).show()
                }
            }

            }else{
                startActivity(Intent(this, PwdLoginActivity::class.java))
            }
        }


        webUrl = intent.getStringExtra(urlKey)
        LogUtils.log("web_url_for_load = $webUrl")
        if (findViewById<WebView>(R.id.webView) != null && webUrl != null) {
            updateTitleVisibility(webUrl!!)
        }
        if (findViewById<WebView>(R.id.webView) != null && webUrl != null) {
            updateTitleVisibility(webUrl!!)
        }

        // The extras below only replace the defaults when present. tagKey sets the key that
        // handleBack routes by, backUrlKey fills backUrl and openModeKey fills openMode.
        if (intent.hasExtra(tagKey)) {
            setCurrentKey(intent.getStringExtra(tagKey))
        }
        if (intent.hasExtra(paramKey)) {
            param = intent.getStringExtra(paramKey)
        }
        if (intent.hasExtra(backUrlKey)) {
            backUrl = intent.getStringExtra(backUrlKey)
        }
        if (intent.hasExtra(openModeKey)) {
            openMode = intent.getStringExtra(openModeKey)
        }

        // The bar is forced visible here, but onPageStarted and onResume run updateTitleVisibility
        // again, so its final state follows the loaded url.
        findViewById<RelativeLayout>(R.id.rl_title).visibility =View.VISIBLE

        // Share info is requested for the start url before the page itself loads, so the button
        // can appear early.
        loadShareInfo(webUrl!!)


        // JavaScript must stay on because the 4.4.3/4.4.4 branch below loads the page through a
        // script redirect. Mixed content is blocked on API 21 and above, where the setting exists.
        // The wide viewport with overview mode fits the page to the screen width, and
        // LOAD_NO_CACHE always fetches from the network.
        findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
            setSupportZoom(true)
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            builtInZoomControls
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        findViewById<WebView>(R.id.webView).settings.apply {
            // Images load automatically only on API 19 and above.
            loadsImagesAutomatically = 19 <= Build.VERSION.SDK_INT
        }

        findViewById<WebView>(R.id.webView).settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        findViewById<ImageView>(R.id.iv_img).visibility = View.GONE
        // On releases 4.4.3 and 4.4.4, a tiny HTML document whose script sets window.location.href
        // to webUrl is loaded instead. This path bypasses loadUrlWithToken, so no token is
        // appended. Every other release goes through loadUrlWithToken with a Referer header map.
        if ("4.4.3" == Build.VERSION.RELEASE || "4.4.4" == Build.VERSION.RELEASE) {
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                "wap.pasture.example",
                "<script>window.location.href=\"" + webUrl + "\";</script>", "textml", "utf-8", null
            )
        } else {

            val map = HashMap<String, String>()
            // The header map is sent only on the branch of loadUrlWithToken taken when openMode is
            // "1" or the url already carries a token.
            map["Referer"] = "wap.pasture.example"


            loadUrlWithToken(webUrl!!, map)
        }

        // Captured by the chrome client below; it holds the full-screen video view between
        // onShowCustomView and onHideCustomView.
        var customView: View? = null

        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {

            // Titles containing "jump" are ignored. So are titles that appear inside the current
            // url, such as a title that is just the url, which keeps the bar from showing an
            // address.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!title!!.contains("jump") && !view!!.url.toString().contains(title)) {
                    findViewById<TextView>(R.id.tv_title_web).text = view.title
                }
            }

            // Undoes onShowCustomView: removes the video view, hides the container, returns to
            // portrait and leaves full screen. It returns early when no view was ever shown.
            override fun onHideCustomView() {
                super.onHideCustomView()
                if (customView == null) {
                    return
                }
                findViewById<FrameLayout>(R.id.fl_video).removeView(customView)
                findViewById<FrameLayout>(R.id.fl_video).visibility = View.GONE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            // Places the player's view in fl_video on top of the page, then switches to landscape
            // full screen until onHideCustomView.
            override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                customView = view
                findViewById<FrameLayout>(R.id.fl_video).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.fl_video).addView(customView)
                findViewById<FrameLayout>(R.id.fl_video).bringToFront()

                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)


            }
        }

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Both overloads funnel into handleUrl. Returning true stops the WebView from loading
            // the url itself, which is what happens for every jump-prefix and alipay url.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils.log("Web_OverrideUrl = $url")
                return handleUrl(url!!)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                LogUtils.log("Web_OverrideUrl = " + request!!.url.toString())
                return handleUrl(request.url.toString())
            }

            // Title visibility is recomputed for every page start. This also covers loads started
            // by loadUrl, which do not pass through shouldOverrideUrlLoading.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LogUtils.log("Web_PageStartedUrl = $url")
                updateTitleVisibility(url!!)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LogUtils.log("Web_PageFinishedUrl = $url")
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }

            // The handler is cancelled, so a page with a certificate error never loads and the
            // user is not asked.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                LogUtils.log("Web_ReceivedSslError")
                handler!!.cancel()
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                LogUtils.log("Web_ReceivedHttpError")
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                LogUtils.log("Web_ReceivedError")
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }
    }

    /**
     * Only the base behavior runs and setIntent is not called, so onResume keeps reading the
     * extras of the intent that first started the activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * Without a url extra the title bar is hidden; otherwise its visibility follows the start url.
     * Pages on the fixed https host checked below are reloaded on every resume, so they show fresh
     * state after returning from native screens such as payment.
     */
    override fun onResume() {
        super.onResume()
        val url = intent.getStringExtra(urlKey)
        if (url == null) {
            findViewById<RelativeLayout>(R.id.rl_title).visibility =View.GONE
        }else{
            updateTitleVisibility(url)
        }
        if ((findViewById<View>(R.id.webView) as WebView).url !== null &&
            (findViewById<View>(R.id.webView) as WebView).url!!.startsWith("https://app.pasture.example/")) {
            findViewById<WebView>(R.id.webView).reload()
        }
    }

    /**
     * Any one marker substring hides the bar. For example, "…/list?showNav=0" hides it, while
     * "…/detail?id=3" shows it.
     */
    private fun updateTitleVisibility(url: String) {
        if (url.contains("showNav=0") ||
            url.contains("jump/nativeBack1") ||
            url.contains("couponSearch") ||
            url.contains("ticketList.html")) {
            findViewById<RelativeLayout>(R.id.rl_title).visibility =View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_title).visibility =View.VISIBLE
        }
    }

    /**
     * The steps run in this order: clear backUrl if it is already showing, load a non-empty
     * backUrl, step back in WebView history, and otherwise route by the current tag.
     */
    override fun handleBack() {
        // When the page already shows backUrl, backUrl is cleared and the WebView destroyed, so
        // the branches below run with no backUrl.
        if ((findViewById<View>(R.id.webView) as WebView).url == backUrl) {
            backUrl = ""
            findViewById<WebView>(R.id.webView).destroy()
        }
        if (backUrl != null && backUrl!!.isNotEmpty()) {
            findViewById<WebView>(R.id.webView).loadUrl(backUrl!!)
        }else if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        }else {
            // "home" opens HomeActivity without finishing. The cow tags open the bulls tab,
            // "shop_toPay" the shop tab, "bf_pay" MyShopActivity and "bf_cow" MyCowActivity, each
            // then finishing this page. Unknown tags just finish.
            if ("home" == getCurrentKey()) {
                startActivity(Intent(this@WebviewActivity, HomeActivity::class.java))
            }else if ("cowList1" == getCurrentKey()) {
                val intent = Intent(this@WebviewActivity, HomeActivity::class.java)
                intent.putExtra("home_tag", "bulls")
                startActivity(intent)
                finish()
            }else if ("mycowList1" == getCurrentKey() ) {
                val intent = Intent(this@WebviewActivity, HomeActivity::class.java)
                intent.putExtra("home_tag", "bulls")
                startActivity(intent)
                finish()
            } else if ("mycowList0" == getCurrentKey() ||
                getCurrentKey()!!.contains("cow_toPay")  ) {
                // Here "cow_toPay" is a substring match, so any tag containing it goes to the
                // bulls tab.
                val intent = Intent(this@WebviewActivity, HomeActivity::class.java)
                intent.putExtra("home_tag", "bulls")
                startActivity(intent)
                finish()
            }else if ("shop_toPay" == getCurrentKey()) {
                val intent = Intent(this@WebviewActivity, HomeActivity::class.java)
                intent.putExtra("home_tag", "shop")
                startActivity(intent)
                finish()
            }else if ("bf_pay" == getCurrentKey()){
                val intent = Intent(this@WebviewActivity, MyShopActivity::class.java)
                intent.putExtra("title", "商城订单")
                startActivity(intent)
                finish()
            } else if ("bf_cow" == getCurrentKey()) {
                val intent = Intent(this@WebviewActivity, MyCowActivity::class.java)
                intent.putExtra("status", "")
                intent.putExtra("type", "0")
                startActivity(intent)
                finish()
            }else{
                finish()
            }
        }
    }

    /**
     * Null when the extra is absent. handleBack sets it to "" once that page has been reached.
     */
    private var backUrl:String?=null

    /**
     * A value of "1" makes loadUrlWithToken skip adding the token and send the header map instead.
     */
    private var openMode:String?=null

    /** The tag the page was opened with; handleBack routes by it. */
    private var pageKey: String = ""

    fun setCurrentKey(key: String?) {
        // A null key is stored as "", so handleBack's comparisons never see null.
        pageKey = key ?: ""
    }

    fun getCurrentKey(): String = pageKey

    /** Kept like the other channels' result pages: BaseTradeActivity.onResume opens it on return. */
    private fun onFuiouResultPayment(payResult: String) {
        jumpUrl = payResult
    }

    private fun loadUrlWithToken(url: String, map: HashMap<String, String>) {

        if (openMode!="1"&&!url.contains("token=")){
        if (!url.contains("token=")) {
        if (url.contains("?")) {
            findViewById<WebView>(R.id.webView).loadUrl(
                "$url&token=${SpUtil.getInstance().getString(SpUtil.keyUserToken)}"
            )
        }else{
            findViewById<WebView>(R.id.webView).loadUrl(
                "$url?token=${SpUtil.getInstance().getString(SpUtil.keyUserToken)}"
            )
        }
        }else{
            findViewById<WebView>(R.id.webView).loadUrl(url)
        }
        }else{
            findViewById<WebView>(R.id.webView).loadUrl(url, map)
        }
    }

    /**
     * Does nothing unless the url contains "shareId". The id is cut out by
     * WebJumpUtils.handleJumpUrl, using "#" for jump-prefix urls and "?" otherwise.
     */
    private fun loadShareInfo(url: String) {
        if (url.isNotEmpty() && url.contains("shareId")) {
            val shareId: String= if (url.startsWith(WebJumpUtils.jumpPrefix)) {
                WebJumpUtils.handleJumpUrl(url, "#")
            } else {
                WebJumpUtils.handleJumpUrl(url, "?")
            }

            ShareHelper.shareByUrl(this, shareId, object : ShareCallback {
                // Stores the share data and shows the right button with its clickWord. A toLink=1
                // url with a non-empty link also sets payUrl, which changes what the button opens.
                override fun onShareResult(data: ShareBean) {
                    super.onShareResult(data)
                    shareBean = data
                    findViewById<TextView>(R.id.tv_right_web).text = data.clickWord
                    findViewById<TextView>(R.id.tv_right_web).visibility = View.VISIBLE
                    if (url.contains("toLink=1") && data.link!!.isNotEmpty()) {
                        payUrl = data.link!!
                    }else{
                        shareBean = data
                    }
                }
            })
        }
    }

    /** 交易及支付相关参数 **/
    // 银行卡ID
    var bankCardId: String? = ""

    // 银行卡名称
    var bankCardName: String? = ""

    // 订单类型
    var orderType: String? = ""

    // 订单号
    var orderNo: String = ""

    // 商品ID
    var goodsIds: String? = ""

    // 红包id
    var hongbaoId: String? = "0"

    // 地址ID
    var addressId: String? = ""

    // 数量
    var counts: String? = ""

    private var extraValue: String = ""

    /** 支付通道对象 **/
    var payChannel: PayChannel? = null

    /**
     * Kept as a field because its own button listeners must refer to it. It is assigned only when
     * launching an alipay url fails.
     */
    lateinit var alipayDialog: PromptDialog



    /**
     * 处理URL跳转
     * @param url 目标URL
     * @return 是否拦截处理
     */
    fun handleUrl(url: String): Boolean {
        // Every navigation first refreshes the share info and title bar. Jump-prefix urls and
        // alipay-scheme urls always return true, while any other url returns false, so the WebView
        // loads it normally.
        loadShareInfo(url)

        if (findViewById<WebView>(R.id.webView) != null) {
            updateTitleVisibility(url)
        }

            // 处理App内部跳转
            if (url.contains(WebJumpUtils.jumpPrefix)) {

                // 处理原生返回行为
                if (url == WebJumpUtils.nativeBackUrl1) {
                    // nativeBackUrl1 closes the page outright. nativeBackUrl2 steps back through
                    // WebView history and closes the page only when there is no history left.
                    finish()
                    return true
                }
                if (url == WebJumpUtils.nativeBackUrl2) {
                    if (findViewById<WebView>(R.id.webView).canGoBack()) {
                        findViewById<WebView>(R.id.webView).goBack()
                    } else {
                        finish()
                    }
                    return true
                }
                // The module branch below is chosen by WebJumpUtils.token, read after this call;
                // segment carries that module's arguments.
                val segment = WebJumpUtils.handleJumpUrl(url, "#")
                // 处理不同跳转模块
                when (WebJumpUtils.token) {
                    "pay" ->{
                        // 支付相关处理
                        var data = WebJumpUtils.parseQueryParams(segment, "&")
                        // 设置订单必要参数
                        applyOrderParams(data)
                    }
                    "tonglianPay" ->{
                        // The decoded params string has its backslashes removed before it is
                        // passed to UnifyPayLauncher.startPay. Without a params key, no payment is
                        // started.
                        var paramsValue = ""
                        var data = WebJumpUtils.parseQueryParams(segment, "&")
                        if (data.containsKey("params")) {
                            paramsValue = UrlDecodeUtils.decode(data["params"]).replace("\\", "")
                        }
                        if (data.containsKey("payResult")) {
                            // URLDecoder turns, for example, "%2Fresult%3Fid%3D7" into
                            // "/result?id=7" before it is stored as the page to open on return.
                            onFuiouResultPayment(URLDecoder.decode(data["payResult"], "utf-8"))
                        }


                        if (paramsValue.isNotEmpty()) {
                            com.allinpay.unifypay.sdk.UnifyPayLauncher.startPay(this@WebviewActivity, paramsValue)
                        }

                    }
                    // 分享
                    "shareToWeChatSession", "shareToWeChatTimeLine", "shareToCopyText" ->{
                        // The token itself is passed as the share kind. Nothing happens until
                        // loadShareInfo has produced share data.
                        if (shareBean != null) {
                            ShareDialog.share(
                                this@WebviewActivity, WebJumpUtils.token!!,
                                shareBean
                            )
                        }
                    }

                    "tel" ->{

                        // CALL_PHONE is requested with request code 1. The confirmation dialog for
                        // the number in segment appears only after the permission is granted; a
                        // denial does nothing further.
                        requestPermissions(1, arrayOf(Manifest.permission.CALL_PHONE), object : BaseActivity.PermissionCallback {
                            override fun onGranted() {
                                super.onGranted()

                                WebJumpUtils.showCallDialog(
                                    this@WebviewActivity,
                                    "", "确认拨打？", segment
                                )
                            }

                            override fun onDenied() {
                                super.onDenied()
                            }
                        })
                    }

                    else ->{

                        // When LinkRouter reports that it opened a target, this page is closed
                        // about one second later through the handler's what-0 message.
                        if (LinkRouter.ExplorerLauncher.launch(
                                this@WebviewActivity, WebJumpUtils.token!!,
                                segment, ""
                            )
                        ) {
                            handler.sendEmptyMessageDelayed(0, 1000)
                        }
                        // 其他模块跳转
                    } // 路由跳转

                }
                    // The coupon check runs after any module branch. Splitting on "=" yields
                    // exactly two parts only when the url has a single "=". For example,
                    // ".../couponSearch?couponId=88" gives "88", while a url with extra "&x=1"
                    // gives three parts and is skipped.
                    Log.e("Web", "params:${WebJumpUtils.token}")
                    // 处理优惠券跳转
                    if (url.contains("jump/") && url.contains("couponSearch?couponId=")) {
                        Log.e("Main", "找到组织了,newUrl:$url")
                        val segments = url.split("=")
                        if (segments.size == 2) {
                            openCouponGoods(segments[1])
                        }
                        findViewById<RelativeLayout>(R.id.rl_title)?.visibility = View.GONE
                    }
                    return true

            }

            // 处理支付宝支付协议
            if (url.startsWith("alipays://") || url.startsWith("alipay://")) {
                // Opening the scheme needs an installed app that handles it; when none does,
                // startActivity throws and the catch offers an install page instead.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(url)
                        )
                    )
                } catch (e: Exception) {
                    alipayDialog = PromptDialog(this)
                        .setContent("未检测到支付宝客户端，请安装后重试。")
                        .setLeftButton("否", object : PromptDialog.ClickListener {
                            override fun onClick() {
                                if (alipayDialog.isShowing) {
                                    alipayDialog.dismiss()
                                }
                            }
                        })
                        .setRightButton("立即安装", object : PromptDialog.ClickListener {
                            override fun onClick() {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://d.alipay.com")
                                    )
                                )
                            }
                        })
                    alipayDialog.show()
                }

                return true
            }

            // 不处理其他URL
            return false
    }

    /**
     * The current order fields are copied onto the channel data, with ".0" removed from goodsIds
     * (for example "12.0" becomes "12"). Investment orders submit through submitPayOrder when no
     * orderNo exists yet, otherwise they recharge with the chosen bank card id. Other order types
     * use submitGoodsOrder or recharge with the dialog's payCode.
     */
    override fun onPayChannels(data: PayChannel) {
        // 存储支付通道信息并初始化支付对话框
        payChannel = data
        data.payType = orderType!!
        data.num = counts!!
        data.hongbaoId = hongbaoId!!
        data.goosId = goodsIds!!.replace(".0","")
        dialogPayWay = PayDialog(this, data)

        dialogPayWay.setPayCallback(object : PayDialog.PayCallback {
            override fun onPay(fuiouId: String, fuiouName: String) {
                bankCardId = fuiouId
                bankCardName = fuiouName
                val isOrderPayment = orderType == investmentOrderType()

                // 处理订单提交逻辑
               if (isOrderPayment) { // 投资订单支付
                    if (orderNo.isEmpty()) {
                        submitPayOrder(fuiouId)
                    } else {
                        recharge(orderNo, orderType!!, bankCardId!!, "mycowList", "")
                    }
                } else { // 其他类型订单处理
                    if (orderNo.isEmpty()) {
                        submitGoodsOrder()
                    } else {
                        recharge(
                            orderNo, orderType!!, dialogPayWay.payCode,
                            "myshopList", ""
                        )
                    }
                }
            }
        })
        dialogPayWay.show()
    }



    override fun onRechargeResult(data: Byean) {
        // A successful recharge request moves on to entering the verification code sent to
        // data.mobile for data.orderNo.
        showVerifyCodeDialog(data.mobile!!, data.orderNo!!)
    }

    override fun onRechargeError(msg: String) {
        ToastUtils.showToast(this, msg)
        EventBus.getDefault().unregister(this)
    }

    override fun onFuiouResult(data: PayBean, orderNo: String) {
        // The result page opens in a new WebView with tag "web", which handleBack treats as an
        // unknown tag.
        WebJumpUtils.openWebview(this, data.payResult, "web")
    }

    /**
     * 提交支付订单
     * @param fuiouId 银行卡ID
     */
    private fun submitPayOrder(fuiouId: String) {
        // hongbaoId takes precedence: bankCardId is sent only when hongbaoId is empty, and
        // hongbaoId starts as "0" until a pay jump changes it. tradeParams are merged after the
        // fixed keys, so their values replace same-named ones, but isAutoUseBalance is written
        // last and always wins.
        showLoading("")
        val map = HashMap<String, String>()

        if (hongbaoId!!.isNotEmpty()) {
            map["hongbaoId"] = hongbaoId!!
        } else if (fuiouId.isNotEmpty()) {
            map["bankCardId"] = fuiouId
        }
        // 构建支付参数
        map["projectId"] = goodsIds!!
        map["balanceAmount"] = dialogPayWay.balanceAmount
        // The pay button stays disabled until onError turns it back on, which prevents a second
        // submission while one is in flight.
        dialogPayWay.setPayButtonEnabled(false)

        val data = tradeParams!!
        if (data.isNotEmpty() && data.size > 0) {
            map.putAll(data)
        }
        map["isAutoUseBalance"] = dialogPayWay.balanceCheckedString
        HttpUtil.postData("investment/submitOrder", map, SubmitBean::class.java)
            .subscribe(object : HttpObserver<Any>() {
                override fun onNext(t: Any) {
                    handleSubmitResult(t as SubmitBean)
                }

                private fun handleSubmitResult(data: SubmitBean) {
                    // 处理提交成功逻辑
                    tradeParams!!.clear()
                    orderNo = data.orderNo
                    // needPayMoney is parsed as a number. For example, "12.50" leads to a recharge
                    // tagged "cow_toPay", while "0" opens the result page tagged "home" at once.
                    if (data.needPayMoney.toDouble() > 0) {
                        recharge(orderNo, orderType!!, bankCardId!!, "cow_toPay", "")
                    } else {
                        dismissLoading()
                        EventBus.getDefault().unregister(this@WebviewActivity)
                        WebJumpUtils.openWebview(this@WebviewActivity, data.payResult, "home")
                    }
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    EventBus.getDefault().unregister(this@WebviewActivity)
                    ToastUtils.showToast(this@WebviewActivity, e.message.toString())
                    dialogPayWay.setPayButtonEnabled(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissLoading()
                    startActivity(Intent(this@WebviewActivity, PwdLoginActivity::class.java))
                }
            })
    }

    /**
     * 提交商品订单
     */
    private fun submitGoodsOrder() {
        // Unlike submitPayOrder, every field is sent, hongbaoId included, along with the credit
        // amount and its checkbox state.
        showLoading("")
        val map = HashMap<String, String>()

        map["balanceAmount"] = dialogPayWay.balanceAmount
        map["creditAmount"] = dialogPayWay.creditAmount
        map["addressId"] = addressId!!
        map["goodsIds"] = goodsIds!!
        map["counts"] = counts!!
        map["hongbaoId"] = hongbaoId!!
        val data = tradeParams!!
        if (data.isNotEmpty() && data.size > 0) {
            map.putAll(data)
        }
        map["isAutoUseBalance"] = dialogPayWay.balanceCheckedString
        map["isAutoUseCredit"] = dialogPayWay.creditCheckedString

        HttpUtil.postData("goods/submitOrder", map, SubmitBean::class.java)
            .subscribe(object : HttpObserver<Any>() {
                override fun onNext(data: Any) {
                    handleSubmitResult(data as SubmitBean)
                }

                fun handleSubmitResult(data: SubmitBean) {
                    // 处理提交成功逻辑
                    tradeParams!!.clear()
                    orderNo = data.orderNo
                    // The server's orderType replaces the current one and needPayMoney is pushed
                    // into the dialog, so a later recharge uses the server's values.
                    orderType = data.orderType
                    dialogPayWay.setNeedPayMoney(data.needPayMoney)
                    if (data.needPayMoney.toDouble() > 0) {
                        recharge(orderNo, orderType!!, dialogPayWay.payCode, "shop_toPay", "")
                    } else {
                        // The result page gets tag "shop_toPay", which handleBack maps to the shop
                        // tab in HomeActivity.
                        WebJumpUtils.openWebviewWithParams(this@WebviewActivity, data.payResult, data.orderNo, "", "shop_toPay", "")
                    }
                }

                override fun onError(throwable: Throwable) {
                    dismissLoading()
                    // An ApiException with code "503" shows a fixed busy message, and any other
                    // ApiException shows its own message. A throwable of another type fails the
                    // cast and is only printed, with no toast.
                    try {
                        val apiException = throwable as ApiException
                        if (apiException.code != null && apiException.code == "503") {
                            ToastUtils.showToast(this@WebviewActivity, "商品过于火爆，请稍后再试")
                        } else {
                            ToastUtils.showToast(this@WebviewActivity, apiException.message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFinish() {
                    super.onFinish()
                    dismissLoading()
                    startActivity(Intent(this@WebviewActivity, PwdLoginActivity::class.java))
                }
            })
    }

    /**
     * 应用订单参数
     * @param data 包含订单信息的映射表
     */
    private fun applyOrderParams(data: HashMap<String, String>) {
        // Only keys present in data overwrite a field, so values from an earlier pay jump survive
        // otherwise. The page's names differ from the fields: "nums" fills counts and "otherIds"
        // fills goodsIds. An empty map changes nothing and loads no channels.
        if (data.isNotEmpty()) {
            // 处理订单类型
            if (data.containsKey("orderType")) {
                orderType = data.getValue("orderType")
            }
            // 处理订单号
            if (data.containsKey("orderNo")) {
                orderNo = data.getValue("orderNo")
            }
            // 处理红包ID
            if (data.containsKey("hongbaoId")) {
                hongbaoId = data.getValue("hongbaoId")
            }
            // 处理数量
            if (data.containsKey("nums")) {
                counts = data.getValue("nums")
            }
            // 处理地址ID
            if (data.containsKey("addressId")) {
                addressId = data.getValue("addressId")
            }
            // 处理商品ID
            if (data.containsKey("otherIds")) {
                goodsIds = data.getValue("otherIds")
            }

            // 加载可用支付通道
            loadPaymentChannels(data)
        }
    }

    /**
     * 打开优惠券商品详情
     * @param couponId 优惠券ID
     */
    private fun openCouponGoods(couponId: String) {
        // Requests page 1 of goods usable with the coupon. Exactly one result opens
        // ShopDetailActivity for that goods id, while an empty or longer list opens
        // TenYearsGoodsListActivity for the coupon. A null result opens nothing but still hides
        // the loading view.
        showLoading("")
        GoodsRequest.getImmediateUseGoodsList(this, 1, couponId, object : BaseObserver<ImmediateUseGoodsList?>() {
            override fun onSuccess(data: ImmediateUseGoodsList?) {
                handleGoodsList(data)
            }

            private fun handleGoodsList(data: ImmediateUseGoodsList?) {
                dismissLoading()
                // 处理商品列表数据
                if (data != null) {
                    if (data.list != null && data.list.isNotEmpty() && data.list.size <= 1) {
                        val context = this@WebviewActivity
                        val intent = Intent(
                            context,
                            ShopDetailActivity::class.java
                        )
                        intent.putExtra("goodsId", data.list[0].id as Serializable)
                        context.startActivity(intent)
                    } else {
                        val context = this@WebviewActivity
                        val intent = Intent(
                            context,
                            TenYearsGoodsListActivity::class.java
                        )
                        intent.putExtra("couponId", couponId)
                        context.startActivity(intent)
                    }
                }
            }

            override fun onFailure(throwable: Throwable?) {
                super.onFailure(throwable)
                dismissLoading()
            }

            override fun onFailure(code: String?, errMsg: String?) {
                super.onFailure(code, errMsg)
                dismissLoading()
            }
        })
    }

    /**
     * Intent extra names read in initView and onResume; callers must use these constants. backUrl
     * and openMode travel under the names "param1" and "param2".
     */
    companion object {
        val urlKey = "url"

        val tagKey = "tag"

        val paramKey = "param"

        val backUrlKey = "param1"

        val openModeKey = "param2"
    }
}
