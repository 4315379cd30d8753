/*
 * Shows a start image, then routes the launch: link data goes straight to HomeActivity, and
 * anything else waits four seconds for a Handler message whose consent check leads to
 * SplashActivity. Ad reporting runs on every launch, once with a fixed argument and again with the
 * user id and IMEI if READ_PHONE_STATE is granted. onDestroy removes the pending message.
 */
package com.mivetia.rancher.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.mivetia.rancher.AppUrls
import com.mivetia.rancher.R
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpUtil
import unnamed.AdverHelper
import unnamed.AgreementListener
import unnamed.BaseActivity
import unnamed.TencentAgreeDialog

class StartActivity : BaseActivity() {

    /**
     * Runs once, 4 seconds after initView, and only when the launch carried no link data and the
     * screen was not destroyed before. An empty stored USER_PRIVATE value means no consent has
     * been recorded. In that case the consent dialog is shown, and SplashActivity opens only after
     * onAgreed.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val userPrivate = SpUtil.getInstance().getString(SpUtil.keyUserPrivate)
            if (userPrivate.isEmpty()) {
                // Both branches hide the start image first.
                val ivStart: ImageView = findViewById(R.id.iv_start)
                ivStart.visibility = View.GONE
                // Only onAgree leaves this screen, so until the user agrees the activity stays
                // open with its image hidden.
                TencentAgreeDialog(this@StartActivity, AppUrls.getPrivacyUrl(), object : AgreementListener {
                    override fun onAgree() {
                        finish()
                        val intent = Intent(this@StartActivity, SplashActivity::class.java)
                        startActivity(intent)
                    }
                })
            } else {
                val ivStart: ImageView = findViewById(R.id.iv_start)
                ivStart.visibility = View.GONE
                finish()
                val intent = Intent(this@StartActivity, SplashActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun initView() {
        super.initView()
        ImageLoader.loadResourceImage(this, findViewById(R.id.iv_start), R.mipmap.start_top)

        // Link data takes priority: this screen closes at once, and neither the delay nor the
        // consent check runs.
        val data = intent?.data
        if (data != null) {
            finish()
            var linkUrl = data.toString()
            // A link that is exactly the h5 scheme becomes empty, and HomeActivity opens with no
            // data; any other link forwards the original, unstripped data.
            linkUrl = linkUrl.replace(AppUrls.h5Scheme, "")

            if (linkUrl.isNotEmpty()) {
                val intent = Intent(this@StartActivity, HomeActivity::class.java)
                intent.data = getIntent().data
                startActivity(intent)
            } else {
                val intent = Intent(this@StartActivity, HomeActivity::class.java)
                startActivity(intent)
            }
        } else {
            // 4 * 1000L is 4000 ms; handleMessage ignores the message content.
            handler.sendMessageDelayed(Message(), 4 * 1000L)
        }

        //上报广告
        AdverHelper.reportAd(this@StartActivity, "0")
        // A WebView instance is created here and not kept
        WebView(this)

        requestPermissions(1, arrayOf(Manifest.permission.READ_PHONE_STATE), object: BaseActivity.PermissionCallback {
            @SuppressLint("MissingPermission")
            override fun onGranted() {
                try {
                    super.onGranted()
                    // A null stored user id makes !! throw; the catch below prints it, and no
                    // second report is sent.
                    val userId = SpUtil.getInstance().getString(SpUtil.keyUserId)!!

                    // IMEI stays empty when the service or its value is null, and the report still
                    // goes out with the empty string.
                    var imei = ""
                    val tm: TelephonyManager? =
                        getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                    if (tm != null && tm.imei != null) {
                        imei = tm.imei.toString()
                    }

                    AdverHelper.reportAd(this@StartActivity, userId, imei)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Denial only delegates to the base class, so the user-id report is skipped.
            override fun onDenied() {
                super.onDenied()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun onDestroy() {
        super.onDestroy()
        // A start left before the delay neither opens the next screen nor asks for consent.
        handler.removeCallbacksAndMessages(null)
    }
}
