/*
 * Static helpers, mostly for routing links. A link either goes to the native router
 * (LinkRouter.ExplorerLauncher), after handleJumpUrl splits it and stores its first part in the
 * shared token, or opens WebviewActivity or CommetWebviewActivity with the stored user token and
 * app version appended to the URL. The companion also holds one shared PromptDialog that the
 * dialog methods assign and the ClickListener classes dismiss, so a listener works only after one
 * of those methods has run. The remaining helpers convert units, measure the screen and text,
 * format prices and durations, and create or read a stored device id.
 */
package com.mivetia.rancher.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import com.mivetia.rancher.LinkRouter
import com.mivetia.rancher.activity.CommetWebviewActivity
import com.mivetia.rancher.activity.WebviewActivity
import com.mivetia.rancher.bean.YmBean
import unnamed.PromptDialog
import java.text.DecimalFormat
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.Random

class WebJumpUtils {

    companion object {
        val jumpPrefix = "http://jump/"
        /**
         * Assigned only by showCallDialog and showMobileDataDialog; reading it before either has
         * run throws UninitializedPropertyAccessException.
         */
        lateinit var dialog: PromptDialog
        val httpPrefix = "http://"
        val httpsPrefix = "https://"
        val nativeBackUrl1 = "http://jump/nativeBack1"
        val nativeBackUrl2 = "http://jump/nativeBack2"
        /**
         * Written by handleJumpUrl and read with !! by openYmBean and openUrl, so handleJumpUrl
         * must run first; a blank URL leaves the previous value in place.
         */
        var token: String? = null
        /**
         * Shared buffer for formatDuration, which clears it on each call; the formatter writes
         * into it.
         */
        val builder: StringBuilder = StringBuilder()
        val formatter: Formatter = Formatter(builder, Locale.getDefault())

        /**
         * Splits on splitTag as a regex, so a tag with regex metacharacters needs escaping. With
         * "&", the input "a=1&b=&c&=x&d=1=2" gives a="1" and b="". "c" has no "=", "=x" has a
         * blank key, and "d=1=2" yields three parts, so all three are skipped. Keys are stored
         * untrimmed.
         */
        fun parseQueryParams(parameters: String, splitTag: String): HashMap<String, String> {
            val map = hashMapOf<String, String>()
            if ("" == parameters.trim()) {
                return map
            }
            val params: List<String> = parameters.split(splitTag.toRegex()).dropLastWhile { it.isEmpty() }
            for (s in params) {
                if (s.trim { it <= ' ' }.contains("=")) {
                    // Trailing empty parts are dropped, so "b=" becomes ["b"] and takes the
                    // single-part branch, mapping b to "".
                    val entry = s.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                    if (entry.size == 1) {
                        map[entry[0]] = ""
                    } else if (entry.size == 2) {
                        if (entry[0].trim { it <= ' ' } != "") {
                            map[entry[0]] = entry[1]
                        }
                    }
                }
            }
            return map
        }

        fun handleJumpUrl(url: String, splitTag: String): String {
            if ("" == url.trim()) {
                return ""
            }
            if (url.contains(splitTag)) {
                // Plain string split, unlike parseQueryParams; any parts after the second are
                // ignored.
                val arr: List<String> = url.split(splitTag)
                if (arr.isNotEmpty()) {
                    if (arr[0].contains(jumpPrefix)) {
                        token = arr[0].replace(jumpPrefix, "")
                    } else {
                        token = arr[0]
                    }
                    if (arr.size > 1) {
                        return arr[1]
                    }
                }
            } else {
                if (url.contains(jumpPrefix)) {
                    token = url.replace(jumpPrefix, "")
                } else {
                    token = url
                }
            }
            return ""
        }

        /**
         * URLs containing "needNativePhoto" go to the comment webview with params appended to the
         * URL. All other URLs get token and appVersion appended, and params, backUrl and tag
         * travel as separate extras.
         */
        fun openWebviewWithParams(
            context: Context,
            url: String,
            params: String,
            backUrl: String,
            tag: String,
            nolink: String
        ) {
            if (url.contains("needNativePhoto")) {
                openCommentWebview(context, url, params)
            } else {
                // Picks "&" or "?" so the token joins an existing query instead of starting a
                // second one.
                val realUrl: String = if (url.contains("?")) {
                    url + "&token=" + SpUtil.getInstance().getString(SpUtil.keyUserToken) +
                            "&appVersion=" + AppInfo.appVersion
                } else {
                    url + "?token=" + SpUtil.getInstance().getString(SpUtil.keyUserToken) +
                            "&appVersion=" + AppInfo.appVersion
                }
                val intent = Intent(context, WebviewActivity::class.java)
                intent.putExtra(WebviewActivity.urlKey, realUrl)
                intent.putExtra(WebviewActivity.tagKey, tag)
                intent.putExtra(WebviewActivity.paramKey, params)
                intent.putExtra(WebviewActivity.backUrlKey, backUrl)
                // The open-mode extra is sent only for a non-empty nolink, so WebviewActivity sees
                // it as absent otherwise.
                if ("" != nolink && nolink.isNotEmpty()) {
                    intent.putExtra(WebviewActivity.openModeKey, nolink)
                }
                context.startActivity(intent)
            }
        }

        /**
         * @param params 补充参数
         */
        fun openWebviewWithTag(context: Context, url: String, params: String, tag: String) {
            if (url == "") return
            if (url.contains("needNativePhoto")) {
                openCommentWebview(context, url, params)
            } else {
                var realUrl: String = if (url.contains("?")) {
                    url + "&token=" + SpUtil.getInstance().getString(SpUtil.keyUserToken) +
                            "&appVersion=" + AppInfo.appVersion + "&client=Android"
                } else {
                    url + "?token=" + SpUtil.getInstance().getString(SpUtil.keyUserToken) +
                            "&appVersion=" + AppInfo.appVersion + "&client=Android"
                }

                if (params.isNotEmpty()) {
                    realUrl = "$realUrl&$params"
                }
                Log.e("Web", "path:" + url)
                val intent = Intent(context, WebviewActivity::class.java)
                if ("" != tag && tag.isNotEmpty()) {
                    intent.putExtra(WebviewActivity.tagKey, tag)
                }
                intent.putExtra(WebviewActivity.urlKey, realUrl)
                context.startActivity(intent)
            }

        }

        /**
         * Passes the URL unchanged, with no token or version appended, except when it goes to the
         * comment webview.
         */
        fun openWebview(context: Context, url: String, tag: String) {
            if (url.contains("needNativePhoto")) {
                openCommentWebview(context, url, "")
            } else {
                val intent = Intent(context, WebviewActivity::class.java)
                intent.putExtra(WebviewActivity.urlKey, url)
                if ("" != tag && tag.isNotEmpty()) {
                    intent.putExtra(WebviewActivity.tagKey, tag)
                }
                context.startActivity(intent)
                Log.e("Utils", "前往WebView页面")
            }
        }

        /**
         * Appends token, appVersion and then params. The URL is sent under WebviewActivity.urlKey
         * even though CommetWebviewActivity starts.
         */
        fun openCommentWebview(context: Context, url: String, params: String) {
            var realUrl: String = if (url.contains("?")) {
                url + "&token=" + SpUtil.getInstance().getString(SpUtil.keyUserToken) +
                        "&appVersion=" + AppInfo.appVersion
            } else {
                url + "?token=" + SpUtil.getInstance().getString(SpUtil.keyUserToken) +
                        "&appVersion=" + AppInfo.appVersion
            }
            if (params.isNotEmpty()) {
                realUrl = "$realUrl&$params"
            }
            val intent = Intent(context, CommetWebviewActivity::class.java)
            intent.putExtra(WebviewActivity.urlKey, realUrl)
            context.startActivity(intent)
        }

        /**
         * 展示拨打电话对话框
         */
        fun showCallDialog(context: Context, title: String, str: String, tel: String) {
            // Replaces the shared dialog so that CallClickListener and DismissClickListener close
            // this instance; title is not used.
            dialog = PromptDialog(context)
                    .setContent(str)
                    .setRightButton("是", CallClickListener(tel, context))
                    .setLeftButton("否", DismissClickListener())
            dialog.show()
        }

        /**
         * dp转化为px
         */
        fun dipToPx(context: Context, dipValue: Float): Int {
            val result = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dipValue,
                    context.resources.displayMetrics)
            return result.toInt()
        }

        /**
         * Sp to px.
         */
        fun spToPx(context: Context, spValue: Float): Int {
            val fontScale = context.resources.displayMetrics.scaledDensity
            return (spValue * fontScale + 0.5f).toInt()
        }

        /**
         * Px to dp int.
         */
        fun pxToDp(context: Context, pxValue: Float): Int {
            // Rounds to the nearest dp: 10px at density 1.5 gives 6.67 + 0.5, which becomes 7.
            val scale = context.resources.displayMetrics.density
            return (pxValue / scale + 0.5f).toInt()
        }

        /**
         * 获取状态栏高度
         */
        fun getStatusBarHeight(context: Context): Int {
            try {
                val dimenClass = Class.forName("com.android.internal.R\$dimen")
                val dimens = dimenClass.newInstance()
                val field = dimenClass.getField("status_bar_height")
                val resourceId = Integer.parseInt(field.get(dimens).toString())
                return context.resources.getDimensionPixelSize(resourceId)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return -1
        }

        /**
         * The height kept free at the screen bottom: the navigation bar's, 0 without one.
         */
        fun getBottomInset(context: Context): Int {
            val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the platform defines no such resource.
            return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        }

        /**
         * 获取屏幕宽度
         */
        fun getScreenWidth(context: Context): Int {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            wm.defaultDisplay.getMetrics(dm)
            return dm.widthPixels
        }

        /**
         * 获取屏幕高度
         */
        fun getScreenHeight(context: Context): Int {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            wm.defaultDisplay.getMetrics(dm)
            return dm.heightPixels
        }

        fun formatPrice(price: Double): String {
            // Always two decimals with the default locale's separator, so 3.456 becomes "3.46" and
            // 2.0 becomes "2.00".
            val df = DecimalFormat("0.00")// 设置保留位数
            return df.format(price)
        }

        /**
         * 判断是否为网络地址
         */
        fun isHttpUrl(url: String): Boolean {
            return url.startsWith("https://") || url.startsWith("http://")
        }

        /**
         * 获取 Build.VERSION.SDK
         */
        fun getSdkVersion(): Int {
            try {
                return Build.VERSION.SDK.toInt()
            } catch (e: NumberFormatException) {
                return 0
            }
        }

        /**
         * 解锁隐藏API
         */
        fun unlockHiddenApi() {
            try {
                val cls = Class.forName("android.content.pm.PackageParser${'$'}Package")
                val declaredConstructor = cls.getDeclaredConstructor(String::class.java)
                declaredConstructor.isAccessible = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val vmRunCls = Class.forName("android.app.ActivityThread")
                val currentActivityThread = vmRunCls.getDeclaredMethod("currentActivityThread")
                currentActivityThread.isAccessible = true
                // Reflectively gets the current ActivityThread and sets its mHiddenApiWarningShown
                // field to true.
                val acThread = currentActivityThread.invoke(null)
                val hiddenApiWarningShown = vmRunCls.getDeclaredField("mHiddenApiWarningShown")
                hiddenApiWarningShown.isAccessible = true
                hiddenApiWarningShown.setBoolean(acThread, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }


        /*
        打开原生控制详情界面
         */
        fun openYmBean(context: Context, data: String) {
            val ymBean = try {
                JsonUtils.fromJson(data, YmBean::class.java)
            } catch (e: Throwable) {
                e.printStackTrace()
                Log.i("TAG1", "解析e  $e")
                null
            }

            if (null != ymBean && ymBean.key!!.isNotEmpty()) {//如果key存在时；走原生界面
                Log.i("TAG1", "解析start2  ")
                // This call sets token before the next line dereferences it.
                val nativeUrl = handleJumpUrl(ymBean.key!!, "#")
                Log.i("TAG1", "解析start3  ")
                LinkRouter.ExplorerLauncher.launch(context, token!!, nativeUrl, "")
            }else{
                Log.i("TAG1", "解析null  ")
            }
            Log.i("TAG1", "解析start4  ")
            if (null != ymBean && ymBean.url!!.isNotEmpty()) {
                val url = ymBean.url!!
                val realUrl = if (url.contains("?")) {

                    ymBean.url + "&token=" + SpUtil.getInstance().getString(SpUtil.keyUserToken) +
                            "&appVersion=" + AppInfo.appVersion + "&appVersion=" + AppInfo.appVersion
                } else {
                    ymBean.url + "?token=" + SpUtil.getInstance().getString(SpUtil.keyUserToken) +
                            "&appVersion=" + AppInfo.appVersion + "&appVersion=" + AppInfo.appVersion
                }

                val intent = Intent(context, WebviewActivity::class.java)
                intent.putExtra(WebviewActivity.urlKey, realUrl)
                // NEW_TASK lets a non-Activity context start the webview.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }

        }

        /**
         * 判断移动数据是否打开,未打开提示开启
         * @param ct
         */
        fun showMobileDataDialog(ct: Context) {
            if (NetworkUtil.isMobileConnected(ct)) {
                return
            }
            dialog = PromptDialog(ct)
                    .setTitleBold("\"星河农场\"发现您未开启蜂窝\n移动数据网络", true)
                    .setContent("你可以在\"设置\"中为此应用打开蜂窝移动数据")
                    .setLeftButton("设置", SettingsClickListener(ct))
                    .setRightButton("好", DismissClickListener())
        }

        /**
         * Whole units as at least two digits: millis 125000 with unit 60000 gives "02"; below one
         * unit, or for negative millis, it gives "00"; results over 99 are not capped, so 6000000
         * with 60000 gives "100".
         */
        fun formatTwoDigits(millis: Long, unit: Long): String {
            var digits = "00"

            if (millis >= unit) {
                digits = (millis / unit).toString()
                if (digits.length == 1) digits = "0$digits"
            }
            return digits
        }

        /**
         * forwardUrl wins when it is non-empty; backUrl is only a fallback; with both null or
         * empty, nothing opens.
         */
        fun openJumpUrl(ct: Context, forwardUrl: String?, backUrl: String?) {
            if (null != forwardUrl && forwardUrl.isNotEmpty()) {
                openUrl(ct, forwardUrl)
            } else if (null != backUrl && backUrl.isNotEmpty()) {
                openUrl(ct, backUrl)
            }
        }

        private fun openUrl(ct: Context, url: String) {
            if (url.contains(jumpPrefix)) {
                val nativeUrl = handleJumpUrl(url, "#")
                LinkRouter.ExplorerLauncher.launch(ct, token!!, nativeUrl, "")
            } else if (url.contains(httpsPrefix) || url.contains(httpPrefix)) {
                openWebviewWithTag(ct, url, "", "")
            } else {
                val nativeUrl = handleJumpUrl(url, "#")
                LinkRouter.ExplorerLauncher.launch(ct, token!!, nativeUrl, "")
            }
        }

        /**
         * 时间戳单位 s
         */
        fun getTimestampSeconds(date: Date?): Int {
            if (null == date) {
                return 0
            }
            val currentTime = date.time.toString()
            val length = currentTime.length
            if (length > 3) {
                return currentTime.substring(0, length - 3).toInt()
            }
            return 0
        }

        /**
         * 生成设备唯一码 保存本地
         */
        fun getOrCreateUuid(): String {
            val appUid = SpUtil.getInstance().getString(SpUtil.keyUuid)
            if (appUid.isNullOrEmpty()) {
                val time = getTimestampSeconds(Date())
                val randomNumber = (Math.random() * 100000).toInt()
                val randomDigit = Random().nextInt(10).toString()
                val uuid = Md5Utils.md5("$time-$randomNumber-$randomDigit")
                SpUtil.getInstance().putString(SpUtil.keyUuid, uuid)
                return uuid
            }
            return SpUtil.getInstance().getString(SpUtil.keyUuid)
        }

        /**
         * 3725000 ms gives 3725 s, which splits into 1 h, 2 min and 5 s and formats as "1:02:05";
         * 65000 ms gives "01:05". The shared builder makes concurrent calls interfere.
         */
        fun formatDuration(timeMs: Int): String {
            val totalSeconds = timeMs / 1000
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60 % 60
            val hours = totalSeconds / 3600
            builder.setLength(0)
            return if (hours > 0) {
                formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
            } else formatter.format("%02d:%02d", minutes, seconds).toString()
        }

        fun setStatusBarVisibility(activity: Activity, show: Boolean) {
            // API 12 to 18 assign View.VISIBLE or View.GONE as the visibility value; from KitKat,
            // hiding uses sticky immersive mode with both bars hidden, and showing clears all
            // flags. Below API 12 nothing changes.
            if (Build.VERSION.SDK_INT in Build.VERSION_CODES.HONEYCOMB_MR1..Build.VERSION_CODES.JELLY_BEAN_MR2) {
                activity.window.decorView.systemUiVisibility = if (show) View.GONE else View.VISIBLE
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val bits = if (show) {
                    View.SYSTEM_UI_FLAG_VISIBLE
                } else {
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                }
                activity.window.decorView.systemUiVisibility = bits
            }
        }


        /**
         * Returns null for a null or empty list or a size below 1. With 7 items and size 3,
         * (7+2)/3 gives 3 chunks: [0,3), [3,6) and [6,7). The chunks are subList views of the
         * input list.
         */
        fun splitList(list: List<*>?, subListSize: Int): List<List<*>>? {
            if (list == null || list.isEmpty() || subListSize < 1) {
                return null
            }

            var i = 0
            var toIndex: Int

            val count = list.size
            val resultNum = (count + subListSize - 1) / subListSize
            val resultList = ArrayList<List<*>>()
            while (i < resultNum) {
                val fromIndex = i * subListSize
                toIndex = (i + 1) * subListSize

                // The last chunk ends at count, so it may be shorter than subListSize.
                if (i + 1 == resultNum) {
                    toIndex = count
                }

                resultList.add(list.subList(fromIndex, toIndex))

                i++
            }
            return resultList
        }

        /**
         * textSize is taken in sp and scaled by scaledDensity; the result is the single-line width
         * in pixels.
         */
        fun measureTextWidth(ct: Context, text: String, textSize: Int): Float {
            val textPaint = TextPaint()
            textPaint.textSize = textSize * ct.resources.displayMetrics.scaledDensity
            return textPaint.measureText(text)
        }
    }
}
