/*
 * Shares a link either by copying it to the clipboard or by sending it to WeChat as a webpage
 * message, with the route chosen by an action string. A second path fetches share data from the
 * server. A URL containing a share id is split into query parameters and requested from the share
 * endpoint. The result then flows through ShareObserver to the caller's ShareCallback.
 */
package unnamed

import android.content.ClipData
import android.content.Context
import android.graphics.Bitmap
import android.text.ClipboardManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.mivetia.rancher.bean.ShareBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import java.net.URLDecoder
import java.util.HashMap

/**
 * 分享的逻辑
 */
object ShareHelper {

    fun shareContent(
        context: Context,
        action: String,
        appId: String,
        webUrl: String,
        title: String,
        content: String,
        bitmap: Bitmap,
    ) {
        //复制文本
        if (action == "CopyText" || action == "shareToCopyText") {
            // The copy actions show the success toast first and then return, so WeChat is never
            // contacted for them.
            ToastUtils.showToast(context, "复制成功")
            if (WebJumpUtils.getSdkVersion() >= 11) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.text = webUrl
            } else {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(null, webUrl))
            }
            return
        }

        // 微信分享
        val api = WXAPIFactory.createWXAPI(context, appId)
        // Without the WeChat app installed, no request is built or sent and the user only sees a
        // toast.
        if (!api.isWXAppInstalled) {
            ToastUtils.showToast(context, "您还没有安装微信")
            return
        }

        val webPage = WXWebpageObject().apply { webpageUrl = webUrl }

        val msg = WXMediaMessage(webPage).apply {
            // The title arrives URL-encoded and is decoded as UTF-8 before it is placed in the
            // message.
            this.title = URLDecoder.decode(title, "utf-8")
            // The literal text "null" for content becomes an empty description; any other value is
            // URL-decoded like the title.
            description =
                if (content == "null") {
                    ""
                } else {
                    URLDecoder.decode(content, "utf-8")
                }
            this.setThumbImage(bitmap)
        }

        val req = SendMessageToWX.Req().apply {
            transaction = "webpage"
            message = msg
            // Scene is assigned only for the session and timeline actions; any other action leaves
            // scene unset on the request.
            if (action == "WeChatSession" || action == "shareToWeChatSession") {
                scene = SendMessageToWX.Req.WXSceneSession
            }
            if (action == "WeChatTimeLine" || action == "shareToWeChatTimeLine") {
                scene = SendMessageToWX.Req.WXSceneTimeline
            }
        }
        api.sendReq(req)
    }

    fun shareByUrl(context: Context, shareUrl: String, callback: ShareCallback) {
        // An empty URL, or one without a share id parameter, sends no request and the callback is
        // never called.
        if (shareUrl == "") return
        if (shareUrl.contains("shareId=")) {
            val map = WebJumpUtils.parseQueryParams(shareUrl, "&") as HashMap<String, String>
            requestShare(context, map, callback)
        }
    }

    private fun requestShare(
        context: Context,
        map: HashMap<String, String>,
        callback: ShareCallback
    ) {
        // The response is delivered asynchronously to a fresh ShareObserver bound to this callback
        // and context.
        HttpUtil.getData("share/get", map, ShareBean::class.java).subscribe(ShareObserver(callback, context))
    }

}
