/*
 * Hosts a web page in a WebView and bridges it to native screens. initView reads the page address
 * from the intent extra under urlKey, configures the WebView, loads the page and installs a chrome
 * client and a view client. Navigations that contain the jump prefix go to handleUrlScheme, which
 * finishes the screen, steps back, offers a phone call or launches a LinkRouter target. File
 * inputs that ask for images run through the photo dialog, a permission request, the camera or
 * gallery, onActivityResult and compression. The shared filePathCallback carries the answer back
 * to the page as a Uri array or null.
 */
package com.mivetia.rancher.activity

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.ShareBean
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.WebJumpUtils

import java.io.File

import unnamed.BaseActivity
import unnamed.ImageHelper
import unnamed.PhotoPickDialog
import unnamed.ShareDialog

class CommetWebviewActivity: BaseActivity(){

    /**
     * The right-hand title button does nothing for a logged-in user while this is null.
     */
    var shareBean: ShareBean? = null
    /**
     * Read from the intent in initView and dereferenced with !!, so a launch without the urlKey
     * extra throws NullPointerException; its "isRefresh=false" and "toLink=1" substrings act as
     * flags.
     */
    var url: String? = null
    /**
     * When non-empty and url contains "toLink=1", the right button opens this address in a new
     * instance of this activity instead of sharing.
     */
    var linkUrl: String = ""
    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.back_web1).setOnClickListener(View.OnClickListener {
            handleBack()
        })
        findViewById<TextView>(R.id.tv_right_web1).setOnClickListener(View.OnClickListener {
            // An empty stored token counts as logged out and sends the user to the password login
            // screen.
            val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
            if (token.length > 0) {
                if (shareBean != null) {
                    // For example, url "page?toLink=1" with linkUrl "detail" launches a new
                    // CommetWebviewActivity on "detail"; url "page" shows the share dialog
                    // instead.
                    if (url!!.contains("toLink=1") && linkUrl.length > 0) {
                        val intent = Intent(this, CommetWebviewActivity::class.java)
                        intent.putExtra(urlKey, linkUrl)
                        startActivity(intent)
                    } else {
                        if (shareBean != null) {
                            ShareDialog(this, shareBean!!) .show()
                        }
                    }
                }
            } else {
                startActivity(Intent(this, PwdLoginActivity::class.java))
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.sr_refresh1).setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            findViewById<WebView>(R.id.webView1).reload()
        })
        url = intent.getStringExtra(urlKey)
        // Pull-to-refresh is switched off for a url such as "page?isRefresh=false" and stays on
        // otherwise.
        findViewById<SwipeRefreshLayout>(R.id.sr_refresh1).isEnabled = !url!!.contains("isRefresh=false")
        // The title bar is set from the starting url before any page event fires, so a "showNav=0"
        // link never shows the bar.
        if (findViewById<WebView>(R.id.webView1) != null) {
            // 初始状态判断标题栏显隐
            url?.let { updateTitleBarVisibility(it) }
        }
        if (findViewById<WebView>(R.id.webView1) != null) {
            // 初始状态判断标题栏显隐
            url?.let { updateTitleBarVisibility(it) }
        }
        findViewById<WebView>(R.id.webView1).apply {
            settings.apply {
                javaScriptEnabled = true

                // 添加混合内容模式设置
                if (Build.VERSION.SDK_INT >= 21) {
                    // An HTTPS page will not load HTTP subresources.
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }

                setSupportZoom(true)
                useWideViewPort = true
                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                builtInZoomControls
                // Every load, including a pull-to-refresh reload, goes to the network instead of
                // the cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
            }

        }
        findViewById<WebView>(R.id.webView1).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        findViewById<WebView>(R.id.webView1).settings.apply {
            // Images load automatically only on KitKat and later.
            loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        }
        findViewById<WebView>(R.id.webView1).settings.apply {
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }
        findViewById<ImageView>(R.id.iv_img1).visibility = View.GONE
        // On releases 4.4.3 and 4.4.4 the page is reached through a small data document whose
        // script sets window.location to url, and the token is not appended. Other releases use
        // loadUrlWithToken.
        if (!"4.4.3".equals(Build.VERSION.RELEASE)&&!"4.4.4".equals(Build.VERSION.RELEASE)) {
            val extraHeaders: HashMap<String, String> = HashMap()
            extraHeaders["Referer"] = "wap.shop.example"
            loadUrlWithToken( url!!,extraHeaders)
        } else {
            findViewById<WebView>(R.id.webView1).loadDataWithBaseURL("wap.shop.example", "<script>window.location.href=\"" + url + "\";</script>", "textml", "utf-8", null);

        }

        findViewById<WebView>(R.id.webView1).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // 在加载标题前检查关键词
                if (!title!!.contains("jump")) {
                    if (!view!!.url.toString().contains(title)) {
                        this@CommetWebviewActivity.findViewById<TextView>(R.id.tv_title_web1).text = view.title
                    }
                }
            }

            // 处理文件选择
            override fun onShowFileChooser(
                webView1: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {

                // 保存回调（仅Android 5.0+）
                this@CommetWebviewActivity.filePathCallback = filePathCallback

                // 根据 accept 属性筛选类型
                val acceptTypes = fileChooserParams.getAcceptTypes()
                if (acceptTypes.contains("image/*")) {
                    // 显示自定义对话框
                    showPhotoDialog()
                } else {
                    // no picker for other types: the page is told there is nothing
                    filePathCallback.onReceiveValue(null)
                    // Clearing the field keeps a later dialog or activity result from answering a
                    // request that is already closed.
                    this@CommetWebviewActivity.filePathCallback = null
                }
                return true
            }
        }

        findViewById<WebView>(R.id.webView1).setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Both overloads route through handleUrlScheme; true stops the WebView from
                // loading the address itself.
                return handleUrlScheme(url!!)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url: String = request!!.url.toString()
                return handleUrlScheme(url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The refresh spinner runs from each page start until onPageFinished turns it off.
                findViewById<SwipeRefreshLayout>(R.id.sr_refresh1).isRefreshing = true
                // 页面加载时判断标题栏显隐
                updateTitleBarVisibility(url!!)
            }

            // Title-bar visibility is recomputed on every page start (above), so moving from a
            // "showNav=0" page to a plain page shows the bar again.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<SwipeRefreshLayout>(R.id.sr_refresh1).isRefreshing = false
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // 证书校验失败时按默认处理（取消加载）
                super.onReceivedSslError(view, handler, error)
            }
        })

    }

    /**
     * Appends the stored token as a query parameter unless "token=" is already present: "a/b"
     * becomes "a/b?token=T", "a/b?x=1" becomes "a/b?x=1&token=T", and "a/b?token=X" loads
     * unchanged. An empty stored token yields "token=".
     */
    private fun loadUrlWithToken(url: String, extraHeaders: HashMap<String, String>) {
        if (!url.contains("token=")) {
            if (url.contains("?")) {
                findViewById<WebView>(R.id.webView1).loadUrl("$url&token=${SpUtil.getInstance().getString(SpUtil.keyUserToken)}");
            } else {
                findViewById<WebView>(R.id.webView1).loadUrl("$url?token=${SpUtil.getInstance().getString(SpUtil.keyUserToken)}");
            }
        } else {
            findViewById<WebView>(R.id.webView1).loadUrl(url)

        }
    }

    /**
     * A camera result takes the path from ImageHelper.getCameraPath, and the !! throws if that
     * path is null. A gallery result resolves the returned Uri to a file path, and an unresolved
     * one answers null. Any other request code, or a result other than RESULT_OK such as the user
     * backing out, answers the page with null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 处理拍照或相册选择结果
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            val path = ImageHelper.getCameraPath()
            handleSelectedImage(path!!)
        } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
            val imageUri = data?.data
            val path = imageUri?.let { ImageHelper.getRealPath(this, it) }
            if (path == null) {
                filePathCallback?.onReceiveValue(null)
            } else {
                handleSelectedImage(path)
            }
        } else {
            // 用户取消操作
            filePathCallback?.onReceiveValue(null)
        }
    }

    // 处理图片压缩并返回结果
    private fun handleSelectedImage(imagePath: String) {
        // The page gets its answer only inside this callback: a one-element array holding the
        // compressed file's Uri, or null on error.
        ImageHelper.compressImage(this, imagePath, object : ImageHelper.ImageCallback {
            override fun onSuccess(file: File) {
                // 将文件转为 Uri 并返回给 WebView
                filePathCallback?.onReceiveValue(arrayOf(Uri.fromFile(file)))
            }

            override fun onError(e: Throwable) {
                // 压缩失败返回null
                filePathCallback?.onReceiveValue(null)
            }
        })
    }

    // 动态控制标题栏显隐的校验方法
    private fun updateTitleBarVisibility(url: String) {
        // "item?showNav=0" or any url containing "jump/nativeBack1" hides the bar; every other url
        // shows it.
        val shouldHide = url.contains("showNav=0") ||
                url.contains("jump/nativeBack1")

        findViewById<RelativeLayout>(R.id.rl_title1).visibility =
            if (shouldHide) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        if (findViewById<WebView>(R.id.webView1)!= null) {
            // 从父级移除WebView
            if (parent != null) {
                (parent as ViewGroup).removeView(findViewById(R.id.webView1))
            }

            // 停止并清除WebView资源
            findViewById<WebView>(R.id.webView1).apply {
                // Loading is stopped and the view paused before teardown. destroy comes last,
                // because the WebView is not to be used after it is destroyed.
                stopLoading()
                onPause()
                settings.javaScriptEnabled = false
                clearHistory()
                clearView()
                removeAllViews()
                destroy()
            }
        }
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.activity_webview_comment

    companion object {

        /**
         * Intent extra name that callers use to pass the page address, and that the right button
         * reuses when it relaunches this activity.
         */
        val urlKey :String = "url"

        /**
         * Passed to requestPermissions and matched again in onActivityResult to tell camera
         * results from gallery results.
         */
        private const val CAMERA_REQUEST_CODE = 2
        private const val GALLERY_REQUEST_CODE = 4
    }


    @SuppressLint("SetJavaScriptEnabled")
    fun handleUrlScheme(url: String):Boolean {
        // 检查URL是否包含自定义前缀
        if (url.contains(WebJumpUtils.jumpPrefix)) {
            // An exact match on nativeBackUrl1 closes the screen. An exact match on nativeBackUrl2
            // steps back in WebView history and closes the screen only when there is no history.
            if (url==WebJumpUtils.nativeBackUrl1) {
                finish()
                return true
            }
            if (url==WebJumpUtils.nativeBackUrl2) {
                if(this.findViewById<WebView>(R.id.webView1).canGoBack()){
                    findViewById<WebView>(R.id.webView1).goBack()
                }else{
                    finish()
                }
                return true
            }
            // WebJumpUtils.token is read only after handleJumpUrl has run on the address, and it
            // decides between the phone-call path and a LinkRouter launch.
            val parseUrl = WebJumpUtils.handleJumpUrl(url,"#")
            if (WebJumpUtils.token == "tel") {//拨打电话
                // The call dialog appears only after CALL_PHONE is granted; on denial nothing
                // further happens.
                requestPermissions(
                    requestCode = 1,
                    permission = arrayOf(Manifest.permission.CALL_PHONE),
                    call = object : PermissionCallback {
                        override fun onGranted() {
                            super.onGranted()
                            //显示弹窗
                            WebJumpUtils.showCallDialog(this@CommetWebviewActivity,"","确认拨打？", parseUrl )
                        }

                        override fun onDenied() {
                            super.onDenied()
                        }
                    })

            } else {
                // 调用跳转方法，传入必要参数
                LinkRouter.ExplorerLauncher.launch(
                    context = this,
                    scheme = WebJumpUtils.token!!, // 主协议名
                    linkUrl = parseUrl,
                    token = ""
                )
            }
            // Every address that carries the jump prefix is consumed here, so the WebView never
            // loads it. Other addresses return false and load normally.
            return true
        }else{
            return false
        }
    }
    /**
     * Built once on first use and reused, so its click and cancel handlers are attached only once.
     */
    private var photoDialog: PhotoPickDialog? = null

    // 显示自定义对话框的方法
    private fun showPhotoDialog() {
        if (photoDialog == null) {
            photoDialog = PhotoPickDialog(this) {
                // Camera and gallery pass control to a permission request. Cancel answers null and
                // clears the callback, so the next file input starts afresh.
                when (it.id) {
                    R.id.tv_camera -> {
                        openCamera()
                    }
                    R.id.cancel -> {
                        filePathCallback?.onReceiveValue(null)
                        filePathCallback = null
                    }
                    R.id.tv_photo -> {
                        openGallery()
                    }
                }
            }
            // backed out of the choice: the page is told there is nothing, as with cancel
            photoDialog?.setOnCancelListener {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }
        }
        photoDialog?.show()
    }

    // 打开相册（合并存储权限）
    private fun openGallery() {
        // When granted, the gallery opens and its result returns through onActivityResult. When
        // denied, the page is answered with null.
        requestPermissions(
            GALLERY_REQUEST_CODE,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            object : PermissionCallback {
                override fun onGranted() {
                    super.onGranted()
                    // 权限已授予，直接打开相册
                    ImageHelper.openGallery(this@CommetWebviewActivity)
                }

                override fun onDenied() {
                    super.onDenied()
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            })
    }

    // 打开相机（需相机权限）
    fun openCamera() {
        // When granted, the camera opens and its result returns through onActivityResult under
        // CAMERA_REQUEST_CODE. When denied, the page is answered with null.
        requestPermissions(
            CAMERA_REQUEST_CODE,
            arrayOf(Manifest.permission.CAMERA),
            object : PermissionCallback {
                override fun onGranted() {
                    super.onGranted()
                    ImageHelper.openCamera(this@CommetWebviewActivity)
                }

                override fun onDenied() {
                    super.onDenied()
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            })
    }

    /**
     * Pending file-chooser answer, set in onShowFileChooser. The dialog, permission denials,
     * onActivityResult and the compression callback all answer through it, and the cancel and
     * denial paths also null it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
}
