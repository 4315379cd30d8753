/*
 * Robolectric tests of the web screens and of some shared widgets. Each test starts from a reset
 * AppStart and opens a page through WebJumpUtils from a plain host activity. It then drives the
 * page by calling the WebViewClient and WebChromeClient that the screen registered. It reads the
 * results from shadows: started intents, loaded URLs, dialogs, toasts and the backend's stored
 * orders. Dialogs, toasts and started screens often appear only after the main looper runs, so the
 * tests advance it explicitly with idle, idleFor or idleUntil. A test that checks a second toast
 * calls nextToast first.
 */
package com.mivetia.rancher.web

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import backend.Shop
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.CommetWebviewActivity
import com.mivetia.rancher.activity.HomeActivity
import com.mivetia.rancher.activity.LargePicActivity
import com.mivetia.rancher.activity.ShopDetailActivity
import com.mivetia.rancher.activity.TenYearsGoodsListActivity
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.backend
import com.mivetia.rancher.bean.UseCoupouStrVo
import com.mivetia.rancher.fragment.PictureSlideFragment
import androidx.viewpager.widget.ViewPager
import com.mivetia.rancher.home.AppStart
import com.mivetia.rancher.idleUntil
import com.mivetia.rancher.loginAsRegisteredUser
import com.mivetia.rancher.shop.addressOf
import com.mivetia.rancher.shop.shopper
import com.mivetia.rancher.shop.start
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.SpanUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.mivetia.rancher.widget.BFSwitchButton
import com.mivetia.rancher.widget.FlowGroupView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.PayCodeDialog
import unnamed.PayDialog
import unnamed.PromptDialog
import unnamed.ShareCallback
import unnamed.ShareDialog
import unnamed.ShareObserver
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.time.Duration

/**
 * The web screens. Under Robolectric the WebView loads nothing, so a page's calls into the app are
 * made here the way the WebView makes them: through the WebViewClient and WebChromeClient the
 * screen registers (the screens register no JavaScript interface).
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    /**
     * Resetting both before and after closes screens left by another test, so started activities
     * and dialogs don't carry over.
     */
    @Before
    fun setUp() = AppStart.reset()

    @After
    fun closeApp() = AppStart.reset()

    /**
     * The Robolectric application, used here to grant or deny permissions and to reach the content
     * resolver and the clipboard.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Opens a page the way the app's screens do (WebJumpUtils) from a screen, and starts what it asked for. */
    private fun <T : Activity> open(kind: Class<T>, url: String, tag: String = ""): T {
        // A bare Activity plays the screen that follows the link, so the page is reached the same
        // way it is in the app.
        val host = start(Activity::class.java)
        WebJumpUtils.openWebviewWithTag(host, url, "", tag)
        val intent = shadowOf(host).nextStartedActivity
        // Fails at once if WebJumpUtils routed the URL to a different screen class.
        assertEquals(kind.name, intent.component!!.className)
        // The page is started with the very intent that WebJumpUtils built, URL and tag included.
        return start(kind, intent)
    }

    /**
     * The !! turns a missing view into an immediate failure at the lookup rather than a later,
     * vaguer one.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!
    private fun Activity.web(id: Int = R.id.webView): WebView = v(id)

    /** What the WebView hands the client when the page navigates to url. */
    private fun Activity.page(url: String, id: Int = R.id.webView): Boolean {
        // Describes a user-clicked, main-frame GET without redirect, which is the case a link tap
        // produces.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returns the client's answer: true when the screen handled the URL itself, false when the
        // WebView should load it.
        return shadowOf(web(id)).webViewClient.shouldOverrideUrlLoading(web(id), request)
    }

    private fun toast(): String? {
        // Gives null when no toast has been shown since the last ShadowToast.reset. The app's
        // toasts carry a custom view, so the text is read from txt_content.
        val view = ShadowToast.getLatestToast()?.view ?: return null
        return view.findViewById<TextView>(R.id.txt_content)!!.text.toString()
    }

    /** ToastUtils drops a toast shown within a second (of the host's clock) of the previous one. */
    private fun nextToast() {
        // Sleeps in real time rather than looper time, because the gap is measured on the host
        // clock. 1100 ms clears the one-second limit with 100 ms to spare.
        Thread.sleep(1100)
        // Forgets earlier toasts, so toast() sees only the next one.
        ShadowToast.reset()
    }

    private fun dialogText(dialog: Dialog, id: Int) = dialog.v<TextView>(id).text.toString()

    /**
     * Runs every main-looper task that is due now without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Job 1: the page opens with the token, shows its title and fullscreen video, and back goes by the tag.
    @Test
    fun pageLoadsWithTokenTitleAndVideoAndBackFollowsTheTag() {
        val token = loginAsRegisteredUser().token
        val page = open(WebviewActivity::class.java, "https://app.pasture.example/feed.html", "cowList1")
        // The first load appends token, then appVersion and client, to a URL that has no query
        // yet.
        val web = page.web()
        assertEquals("https://app.pasture.example/feed.html?token=$token&appVersion=1.0.0&client=Android",
            shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, page.v<View>(R.id.rl_title).visibility)
        // MIXED_CONTENT_NEVER_ALLOW means the https page may not load http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)

        shadowOf(web).webChromeClient.onReceivedTitle(web, "认养详情")
        assertEquals(web.title, page.v<TextView>(R.id.tv_title_web).text.toString())

        // Fullscreen video: the custom view becomes fl_video's first child and the frame is shown;
        // onHideCustomView hides the frame again.
        val video = View(page)
        shadowOf(web).webChromeClient.onShowCustomView(video, object : WebChromeClient.CustomViewCallback {
            override fun onCustomViewHidden() {}
        })
        val frame = page.v<FrameLayout>(R.id.fl_video)
        assertEquals(View.VISIBLE, frame.visibility)
        assertEquals(video, frame.getChildAt(0))
        shadowOf(web).webChromeClient.onHideCustomView()
        assertEquals(View.GONE, frame.visibility)

        // A second page in the history: back goes there; then back leaves by the tag.
        shadowOf(web).pushEntryToHistory(web.url)
        // Two history entries give the WebView a page to go back to, so the first back press stays
        // on the screen.
        shadowOf(web).pushEntryToHistory("https://app.pasture.example/feed2.html")
        page.v<View>(R.id.back_web).performClick()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.isFinishing)
        page.v<View>(R.id.back_web).performClick()
        // With no page left to go back to, back opens HomeActivity on the tab that the tag
        // selects: tag cowList1 gives home_tag bulls.
        val home = shadowOf(page).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("bulls", home.getStringExtra("home_tag"))
        assertTrue(page.isFinishing)
    }

    // The "refresh" event reloads the page with the current token and without the old one.
    @Test
    fun refreshReplacesTheOldToken() {
        val old = loginAsRegisteredUser().token
        val page = open(WebviewActivity::class.java, "https://app.pasture.example/feed.html")
        val fresh = loginAsRegisteredUser().token
        // The screen listens on EventBus for the plain string "refresh". The new URL is read right
        // after the post, with no idling.
        EventBus.getDefault().post("refresh")
        val url = shadowOf(page.web()).lastLoadedUrl
        // On reload the old token is removed and the current one goes after appVersion and client,
        // the reverse of the first load's order.
        assertEquals("https://app.pasture.example/feed.html?appVersion=1.0.0&client=Android&token=$fresh", url)
        assertFalse(url.contains(old!!))
        // After a link to another site, a refresh sends that site no token.
        page.web().loadUrl("https://news.example/today.html?id=1")
        // loadUrl made another site's page the current one, so the refresh reloads that address
        // unchanged.
        EventBus.getDefault().post("refresh")
        assertEquals("https://news.example/today.html?id=1", shadowOf(page.web()).lastLoadedUrl)
    }

    // Job 2: a jump link opens the native screen and closes the page; nativeBack1 closes it at once.
    @Test
    fun jumpLinksOpenNativeScreensAndClose() {
        loginAsRegisteredUser()
        val page = open(WebviewActivity::class.java, "https://app.pasture.example/feed.html")
        assertTrue(page.page("http://jump/bulls#projectType=2"))
        val bulls = shadowOf(page).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, bulls.component!!.className)
        assertEquals("bulls", bulls.getStringExtra("home_tag"))
        // The page closes only after a delay, so one virtual second is run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(page.isFinishing)

        val other = open(WebviewActivity::class.java, "https://app.pasture.example/feed.html")
        // nativeBackUrl1 finishes the page with no looper time at all.
        assertTrue(other.page(WebJumpUtils.nativeBackUrl1))
        assertTrue(other.isFinishing)
        // An ordinary address stays in the page.
        assertFalse(open(WebviewActivity::class.java, "https://app.pasture.example/a.html").page("https://app.pasture.example/b.html"))

        // H5 payment: the pay link brings up the pay-way dialog with what the page's order costs.
        val order = open(WebviewActivity::class.java, "https://app.pasture.example/order.html")
        // The fragment describes the order: goods 3, count 2, address 1 and hongbaoId 0. The
        // dialog shows the amount still to pay for that order.
        assertTrue(order.page("http://jump/pay#orderType=goods&otherIds=3&nums=2&addressId=1&hongbaoId=0"))
        // The pay dialog appears only once the looper has run, so the test waits for it.
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is PayDialog })
        assertEquals("还需支付：118.00", dialogText(ShadowDialog.getLatestDialog(), R.id.tv_need_pay))

        // A coupon's goods: a coupon for one goods opens that goods, one for any goods the list.
        val coupons = open(WebviewActivity::class.java, "https://app.pasture.example/coupons.html")
        // couponId=11 leads to goods 3's detail screen. couponId=12 below leads to the goods list
        // instead, with no goods id.
        assertTrue(coupons.page("http://jump/couponSearch?couponId=11"))
        assertTrue(idleUntil { shadowOf(coupons).peekNextStartedActivity() != null })
        val goods = shadowOf(coupons).nextStartedActivity
        assertEquals(ShopDetailActivity::class.java.name, goods.component!!.className)
        assertEquals(3, goods.getIntExtra("goodsId", 0))
        coupons.page("http://jump/couponSearch?couponId=12")
        assertTrue(idleUntil { shadowOf(coupons).peekNextStartedActivity() != null })
        val list = shadowOf(coupons).nextStartedActivity
        assertEquals(TenYearsGoodsListActivity::class.java.name, list.component!!.className)
        // The list receives the coupon id as a String extra, while the detail screen takes goodsId
        // as an int.
        assertEquals("12", list.getStringExtra("couponId"))
    }

    // H5 goods payment without an order: paying submits the page's order (goods/submitOrder), then asks for the SMS code.
    @Test
    fun h5GoodsPaymentSubmitsThePagesOrder() {
        // A fresh buyer whose cart is empty, so the only new order afterwards comes from this
        // page.
        val user = shopper()
        val page = open(WebviewActivity::class.java, "https://app.pasture.example/order.html")
        // The address id comes from the buyer's own book, because the order is really submitted to
        // the backend.
        assertTrue(page.page("http://jump/pay#orderType=goods&otherIds=3&nums=2&addressId=${addressOf(user).id}&hongbaoId=0"))
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is PayDialog })
        // Snapshot of the existing order numbers, so the new order can be told apart from orders
        // made by earlier tests.
        val before = Shop.orders.keys.toSet()
        // Tapping pay submits the page's order first. The SMS-code dialog follows only after the
        // looper runs.
        ShadowDialog.getLatestDialog().v<View>(R.id.tv_pay).performClick()
        assertTrue(idleUntil { ShadowDialog.getLatestDialog() is PayCodeDialog })
        val order = Shop.orders.values.single { it.orderNo !in before }
        // The stored order holds exactly the page's single line: goods 3, count 2.
        assertEquals(listOf(3 to 2), order.lines.map { it.goodsId to it.count })
        assertEquals(1, order.status)
    }

    // The phone link asks for the call permission and offers the call once it is granted; Alipay missing is said.
    @Test
    fun phoneLinkNeedsThePermissionAndMissingAlipayIsSaid() {
        loginAsRegisteredUser()
        val page = open(WebviewActivity::class.java, "https://app.pasture.example/service.html")
        // While CALL_PHONE is not granted, the tel link requests it instead of offering the call.
        page.page("http://jump/tel#4001234567")
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).lastRequestedPermission.requestedPermissions[0])
        // Result -1 is PERMISSION_DENIED, which plays the user refusing; no confirm dialog
        // follows.
        page.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(-1))
        assertFalse(ShadowDialog.getLatestDialog() is PromptDialog)

        // Once the permission is granted, the same link asks for confirmation. The right button
        // starts ACTION_CALL with tel: plus the number from the fragment.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        page.page("http://jump/tel#4001234567")
        val ask = ShadowDialog.getLatestDialog() as PromptDialog
        assertEquals("确认拨打？", dialogText(ask, R.id.content))
        ask.v<View>(R.id.right).performClick()
        val call = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:4001234567", call.dataString)

        // A pay-result jump without payment parameters starts no payment (the stand-in would say it was cancelled).
        nextToast()
        // payResult is percent-encoded. With no payment parameters beside it, the link is still
        // handled (true) but starts nothing, so no toast appears even after idling.
        assertTrue(page.page("http://jump/tonglianPay#payResult=https%3A%2F%2Fapp.pasture.example%2Fresult.html"))
        idle()
        assertNull(toast())

        // checkActivities(true) makes startActivity fail when no app can take the intent, so the
        // alipays: link finds none and the screen says so in a prompt.
        shadowOf(app).checkActivities(true)
        assertTrue(page.page("alipays://platformapi/startapp?appId=1"))
        val prompt = ShadowDialog.getLatestDialog() as PromptDialog
        assertEquals("未检测到支付宝客户端，请安装后重试。", dialogText(prompt, R.id.content))
    }

    // Job 3: share/get fills the share button; copy puts the link on the clipboard; WeChat missing is said.
    @Test
    fun sharePageCopiesTheLinkAndSaysWeChatIsMissing() {
        val user = loginAsRegisteredUser()
        val page = open(WebviewActivity::class.java, "https://app.pasture.example/invite.html?shareId=1")
        val button = page.v<TextView>(R.id.tv_right_web)
        // The share button becomes visible only after the page's share data has come back, so the
        // test waits for it.
        assertTrue(idleUntil { button.visibility == View.VISIBLE })
        assertEquals("分享", button.text.toString())
        // Confirms that share/get was the last request the page made.
        assertEquals("share/get", backend.lastRequest.path)

        button.performClick()
        var sheet = ShadowDialog.getLatestDialog() as ShareDialog
        assertTrue(sheet.isShowing)
        sheet.v<View>(R.id.ll_copy).performClick()
        assertEquals("复制成功", toast())
        val clip = (page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copied link is the backend's share page with the same shareId and the logged-in
        // user's phone as inviter.
        assertEquals(backend.url() + "h5/share.html?shareId=1&inviter=" + user.phone, clip.getItemAt(0).text.toString())

        // Waits out the toast gap so that the next message isn't dropped.
        nextToast()
        button.performClick()
        sheet = ShadowDialog.getLatestDialog() as ShareDialog
        sheet.v<View>(R.id.ll_wechat).performClick()
        // The sheet closes on the tap, and the not-installed toast arrives only after the looper
        // runs.
        assertFalse(sheet.isShowing)
        assertTrue(idleUntil { toast() != null })
        assertEquals("您还没有安装微信", toast())
    }

    // Without a token the share button leads to login; an unknown share leaves the button hidden.
    @Test
    fun shareButtonAsksForLoginAndUnknownShareStaysHidden() {
        // With an empty token the button still shows, but tapping it opens PwdLoginActivity
        // instead of the sheet.
        SpUtil.getInstance().putString(SpUtil.keyUserToken, "")
        val page = open(WebviewActivity::class.java, "https://app.pasture.example/invite.html?shareId=1")
        val button = page.v<TextView>(R.id.tv_right_web)
        assertTrue(idleUntil { button.visibility == View.VISIBLE })
        button.performClick()
        assertEquals(PwdLoginActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)

        nextToast()
        // For an unknown shareId the error comes back as a toast and the share button stays GONE.
        val unknown = open(WebviewActivity::class.java, "https://app.pasture.example/invite.html?shareId=99")
        assertTrue(idleUntil { toast() != null })
        assertEquals("分享不存在", toast())
        assertEquals(View.GONE, unknown.v<View>(R.id.tv_right_web).visibility)
        ShareObserver(object : ShareCallback {}, unknown).onError(IOException()) // no message: no toast, no crash
    }

    // Job 4: the page's photo input: album pick, compressed, handed back to the page; back uses its own WebView.
    @Test
    fun photoPageHandsAnAlbumPictureBackToThePage() {
        loginAsRegisteredUser()
        // CommetWebviewActivity keeps its page in webView1, not webView. The token is appended
        // after the page's own query.
        val page = open(CommetWebviewActivity::class.java, "https://app.pasture.example/comment.html?needNativePhoto=1")
        val web = page.web(R.id.webView1)
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://app.pasture.example/comment.html?needNativePhoto=1&token="))

        // picked starts as an empty array so that either null or a filled array shows the callback
        // has run.
        var picked: Array<Uri>? = arrayOf()
        val callback = ValueCallback<Array<Uri>> { picked = it }
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        // A minimal FileChooserParams that accepts one MIME type, so cases differ only in that
        // type.
        fun chooser(type: String) = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(type)
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val params = chooser("image/*")
        // True tells the WebView that the screen will answer the callback itself.
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, callback, params))
        // Storage permissions are granted up front, so choosing the album goes straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // tv_photo in the sheet picks the album, which is expected as ACTION_GET_CONTENT for a
        // result.
        ShadowDialog.getLatestDialog().v<View>(R.id.tv_photo).performClick()
        val album = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)

        val picture = Uri.parse("content://media/external/images/media/7")
        // A 2000x1000 PNG is served for the picked content URI. After compression the file's width
        // must read 1000, half the original.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app.contentResolver).registerInputStream(picture, png.toByteArray().inputStream())
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(picture))
        // Waits until the callback gets either null or a non-empty array; the next line then
        // expects a file path.
        assertTrue(idleUntil { picked == null || picked!!.isNotEmpty() })
        val file = File(picked!![0].path!!)
        // inJustDecodeBounds reads only the size into bounds and decodes no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        assertEquals(1000, bounds.outWidth)

        // A file input for other types gets no picker and is told there is nothing.
        assertTrue(shadowOf(web).webChromeClient.onShowFileChooser(web, callback, chooser("application/pdf")))
        // A non-image accept type gets its null answer at once, with no idling.
        assertNull(picked)
        // So is a picker backed out of, or an album whose permission is refused.
        picked = arrayOf()
        shadowOf(web).webChromeClient.onShowFileChooser(web, callback, params)
        // Backing out of the sheet answers null only after the looper runs.
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertNull(picked)
        picked = arrayOf()
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(web).webChromeClient.onShowFileChooser(web, callback, params)
        ShadowDialog.getLatestDialog().v<View>(R.id.tv_photo).performClick()
        // Request code 4 with both permissions denied: the album never opens and the page gets
        // null.
        page.onRequestPermissionsResult(4, shadowOf(page).lastRequestedPermission.requestedPermissions, intArrayOf(-1, -1))
        assertNull(picked)

        // Cancelling the next pick tells the page there is nothing.
        shadowOf(web).webChromeClient.onShowFileChooser(web, callback, params)
        // The sheet's cancel button answers null at once.
        ShadowDialog.getLatestDialog().v<View>(R.id.cancel).performClick()
        assertNull(picked)

        shadowOf(web).pushEntryToHistory(web.url)
        shadowOf(web).pushEntryToHistory("https://app.pasture.example/comment2.html")
        // nativeBackUrl2 goes back one entry in webView1's history and keeps the screen open,
        // because a previous entry exists.
        assertTrue(page.page(WebJumpUtils.nativeBackUrl2, R.id.webView1))
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.isFinishing)
    }

    // Job 5: the goods detail's picture opens its pictures full screen, counted "n/N", closed by the cross.
    @Test
    fun goodsPicturesOpenFullScreen() {
        // The goods name filling in shows that the detail for goods 3 has loaded before its
        // picture is tapped.
        val detail = start(ShopDetailActivity::class.java, Intent(app, ShopDetailActivity::class.java).putExtra("goodsId", 3))
        assertTrue(idleUntil { detail.v<TextView>(R.id.tv_goods_name).text.isNotEmpty() })
        detail.v<View>(R.id.iv_goods).performClick()
        val intent = shadowOf(detail).nextStartedActivity
        val screen = start(LargePicActivity::class.java, intent)
        val pager = screen.v<ViewPager>(R.id.largePic_banner)
        val amount = screen.v<TextView>(R.id.tv_amount)
        // Goods 3 has two pictures, so the counter starts at 1/2.
        assertEquals(2, pager.adapter!!.count)
        assertEquals("1/2", amount.text.toString())
        val first = screen.supportFragmentManager.fragments[0] as PictureSlideFragment
        // The first fragment gets the backend's picture URL for goods 3 as its url argument.
        assertEquals(backend.picture("goods/3"), first.requireArguments().getString("url"))
        // a double tap zooms the drawn picture
        val picture = first.requireView().findViewById<ImageView>(R.id.iv_main_pic)
        // Reads the X scale from the ImageView's matrix; the zoom shows as this value growing.
        val scale = { FloatArray(9).also { picture.imageMatrix.getValues(it) }[Matrix.MSCALE_X] }
        // Waits until the picture is drawn and fitted, so that the fitted scale is a real
        // baseline.
        assertTrue(idleUntil { picture.drawable != null && scale() > 0f })
        val fitted = scale()
        val down = SystemClock.uptimeMillis()
        // Two taps at (100, 100): down and up at 0 and 50 ms, then down and up at 150 and 200 ms.
        // The second pair gets a downTime 150 ms later, as a new gesture.
        for ((at, action) in listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 150L to MotionEvent.ACTION_DOWN, 200L to MotionEvent.ACTION_UP))
            picture.dispatchTouchEvent(MotionEvent.obtain(if (at < 150) down else down + 150, down + at, action, 100f, 100f, 0))
        // Runs the looper 20 ms at a time until the scale exceeds 1.5 times the fitted one.
        assertTrue(idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); scale() > fitted * 1.5f })
        // Jumps to the second page without animation; the counter then reads 2/2.
        pager.setCurrentItem(1, false)
        idle()
        assertEquals("2/2", amount.text.toString())
        screen.v<View>(R.id.iv_finish).performClick()
        assertTrue(screen.isFinishing)
    }

    // Shared code: the flow layout's rows, the switch's silent set, the status bar shown again, styled texts.
    @Test
    fun sharedWidgetsAndTexts() {
        val screen = start(Activity::class.java)
        // Rows: [60x10, 30x40] and [50x20] in at most 100: the first row is 40 high and the view 90 wide.
        val flow = FlowGroupView(screen)
        val cells = listOf(60 to 10, 30 to 40, 50 to 20).map { (w, h) -> View(screen).also { flow.addView(it, ViewGroup.MarginLayoutParams(w, h)) } }
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        flow.layout(0, 0, flow.measuredWidth, flow.measuredHeight)
        assertEquals(listOf(90, 60, 40), listOf(flow.measuredWidth, flow.measuredHeight, cells[2].top))

        var fired = 0
        // Two state changes but one listener call: the assertion pins that exactly one of
        // isChecked and toggle notifies.
        val switch = BFSwitchButton(screen).apply { setOnCheckedChangeListener { _, _ -> fired++ } }
        switch.isChecked = true
        switch.toggle()
        assertEquals(1, fired)

        WebJumpUtils.setStatusBarVisibility(screen, true)
        // A visible status bar means the FULLSCREEN flag is cleared from the decor view.
        assertEquals(0, screen.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)

        // A null key with a %s pattern must still build a styled text. getFieldValue on a vo whose
        // fields are null returns an empty string rather than null.
        assertNotNull(SpanUtils.instance.buildStyledText(UseCoupouStrVo(null, "满%s元可用")))
        assertEquals("", SpanUtils.instance.getFieldValue(UseCoupouStrVo(null, null), "key"))
    }
}
