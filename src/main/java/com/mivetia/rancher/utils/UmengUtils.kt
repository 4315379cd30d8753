/*
 * Sets up Umeng push and turns notification clicks into in-app navigation. initPush must run
 * first: it initializes the SDK and registers UmengRegisterCallback, which stores the device token
 * and uploads device info. It also installs NotificationClickListener, whose message and URL
 * callbacks both lead into handlePush. handlePush reads the message's custom JSON and opens either
 * a routed link or a WebviewActivity page carrying the stored user token.
 */
package com.mivetia.rancher.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager
import android.util.Log
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.bean.YmBean
import pub.devrel.easypermissions.EasyPermissions
import service.UmReceive
import unnamed.AdverHelper

object UmengUtils {

    /***
     * 初始化推送
     * **/
    fun initPush(context: Context) {
        val umAppkey = "YOUR_UMENG_APPKEY"
        val umSecret = "YOUR_UMENG_MESSAGE_SECRET"
        // 初始化友盟
        UMConfigure.init(
            context, umAppkey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE,
            umSecret
        )
        // Notifications are shown even while the app is in the foreground.
        PushAgent.getInstance(context).setNotificationOnForeground(true)
        // 通知栏显示
        PushAgent.getInstance(context).displayNotificationNumber = 10
        PushAgent.getInstance(context).register(UmengRegisterCallback(context))
        PushAgent.getInstance(context).notificationClickHandler = NotificationClickListener(context)
        val intentFilter = IntentFilter()
        context.registerReceiver(UmReceive(), intentFilter)
    }


    class UmengRegisterCallback(private val context: Context) : IUmengRegisterCallback {
        @SuppressLint("MissingPermission")
        override fun onSuccess(deviceToken: String?) {
            Log.e("TAG88", "Umeng注册成功：-------->  " + deviceToken)
            // The token is stored before any upload; a null token is still stored, and then
            // deviceToken!! throws.
            SpUtil.getInstance().putString(SpUtil.keyDeviceToken, deviceToken)
            // Without READ_PHONE_STATE, the device info is uploaded with an empty identifier in
            // place of the IMEI.
            if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                AdverHelper.uploadDeviceInfo(context, deviceToken!!, "")
            } else {
                val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Android 10+ keeps the IMEI from apps: it throws SecurityException, read as no IMEI
                val imei: Any? = try { telManager.imei } catch (e: SecurityException) { null }
                val imsi = if (imei != null) {
                    imei.toString()
                } else {
                    ""
                }
                AdverHelper.uploadDeviceInfo(context, deviceToken!!, imsi)
            }
        }

        override fun onFailure(errorCode: String?, errorMessage: String?) {
            Log.e("TAG88", "Umeng注册失败：-------->  s:" + errorCode + ",s1:" + errorMessage)

        }
    }

    class NotificationClickListener(private val context: Context) : UmengNotificationClickHandler() {
        override fun handleMessage(p0: Context?, p1: UMessage?) {
            super.handleMessage(p0, p1)

            // Routing uses the context captured at construction rather than p0.
            handlePush(context, p1)
            Log.i("TAG1", "Umeng  handleMessage：-------->  " + p1!!.custom)
        }

        override fun launchApp(p0: Context?, p1: UMessage?) {
            super.launchApp(p0, p1)
        }

        override fun dealWithCustomAction(p0: Context?, p1: UMessage?) {
            super.dealWithCustomAction(p0, p1)
        }

        override fun openActivity(p0: Context?, p1: UMessage?) {
            super.openActivity(p0, p1)
        }

        override fun openUrl(p0: Context?, p1: UMessage?) {
            // Unlike the other overrides, this one does not call super, so only handlePush handles
            // the click.
            Log.i("TAG1", "UmengUtils openUrl=" + p1);
            handlePush(context, p1)
        }

        override fun dismissNotification(p0: Context?, p1: UMessage?) {
            super.dismissNotification(p0, p1)
            Log.i("TAG1", "Umeng dismissNotification：-------->  " + p1!! + "+");

        }

        override fun autoUpdate(p0: Context?, p1: UMessage?) {
            super.autoUpdate(p0, p1)
            Log.i("TAG1", "Umeng  autoUpdate：-------->  " + p1!!.custom)
        }

    }

    /***
     * 处理推送
     * ***/
    fun handlePush(context: Context,msg:UMessage?){
        // The message's custom field must be JSON for YmBean. A key and a url can both be present,
        // in which case both the routed link and the web page are opened.
        val model=JsonUtils.fromJson(msg!!.custom,YmBean::class.java)
        if (model?.key?.isNotEmpty()==true){
            val key=model.key
            // The key becomes a jump URL through WebJumpUtils and is launched with
            // WebJumpUtils.token, which must be non-null here.
            val jumpUrl= WebJumpUtils.handleJumpUrl(key!!,"#")
            val token= WebJumpUtils.token!!
            LinkRouter.ExplorerLauncher.launch(context,token,jumpUrl,"")
        }
        if (model?.url?.isNotEmpty()==true){
            var mUrl =model.url
            // The token and app version are appended with & when the URL already has a query and
            // with ? otherwise: "page?a=1" becomes "page?a=1&token=T&appVersion=V", and "page"
            // becomes "page?token=T&appVersion=V".
            if (model.url?.contains("?") == true) {
                mUrl = mUrl + "&token=" + SpUtil.getInstance().getString(SpUtil.keyUserToken) + "&appVersion=" + AppInfo.appVersion
            } else {
                mUrl = "$mUrl?token=" + SpUtil.getInstance().getString(SpUtil.keyUserToken) + "&appVersion=" + AppInfo.appVersion
            }
            val intent=Intent(context, WebviewActivity::class.java)
            intent.putExtra(WebviewActivity.urlKey,mUrl)
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
