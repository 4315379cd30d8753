/*
 * Adds payment launching to refreshable activities. An activity result with request code 100 that
 * carries an OrderInfo opens either a WeChat mini program or UnionPay. Coming back to the activity
 * can open a WebviewActivity tagged bf_pay. That second path is driven by the static fields
 * payPending, jumpUrl and jumpCount on BaseTradeActivity, which onRestart, onNewIntent and
 * openPayWebview read and reset.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.pay.paytypelibrary.OrderInfo
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import com.mivetia.rancher.activity.WebviewActivity

abstract class PayActivity : RefreshActivity() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 100) {
            // A missing extra, or one that is not an OrderInfo, ends handling silently.
            val orderInfo = data?.getSerializableExtra("orderInfo") as? OrderInfo ?: return

            // A non-empty tokenId wins; tradeNo is used only when tokenId is empty, and with
            // neither nothing happens.
            if (!TextUtils.isEmpty(orderInfo.tokenId)) {
                startWechatMiniProgram(this, orderInfo)
            } else if (!TextUtils.isEmpty(orderInfo.tradeNo)) {
                startUnionPay(this, orderInfo.tradeNo)
            }
        }
    }

    private fun startWechatMiniProgram(context: Context, orderInfo: OrderInfo) {
        val appId = orderInfo.wxAppId
        val wxApi = WXAPIFactory.createWXAPI(context, appId)
        wxApi.registerApp(appId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = orderInfo.ghOriId
        // For example, pathUrl pages/pay and tokenId abc give pages/pay?token_id=abc.
        req.path = orderInfo.pathUrl + "?token_id=" + orderInfo.tokenId
        req.miniprogramType = orderInfo.miniProgramType.toInt()
        wxApi.sendReq(req)
    }

    private fun startUnionPay(context: Context, tn: String) {
        UPPayAssistEx.startPay(context, null, null, tn, "00")
    }

    override fun onRestart() {
        super.onRestart()
        // A pending payment opens the page on the first restart.
        if (BaseTradeActivity.payPending) {
            openPayWebview()
        } else {
            // Otherwise the page opens on the second restart after jumpUrl is set. On the first
            // restart jumpCount goes from 0 to 1 and nothing opens. On the next it reaches 2, the
            // page opens, jumpUrl is cleared and the count returns to 0.
            if (BaseTradeActivity.jumpCount == 2) {
                BaseTradeActivity.jumpCount = 0
                return
            }
            if (BaseTradeActivity.jumpCount < 2 && BaseTradeActivity.jumpUrl.isNullOrEmpty().not()) {
                BaseTradeActivity.jumpCount++
            }
            if (BaseTradeActivity.jumpUrl.isNullOrEmpty().not() && BaseTradeActivity.jumpCount == 2) {
                val intent = Intent(this@PayActivity, WebviewActivity::class.java)
                intent.putExtra("url", BaseTradeActivity.jumpUrl)
                intent.putExtra("tag", "bf_pay")
                startActivity(intent)
                BaseTradeActivity.jumpUrl = null
            }
            if (BaseTradeActivity.jumpCount == 2) {
                BaseTradeActivity.jumpCount = 0
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val uri = intent?.data
        // A link whose payCode query parameter is 2 opens the page at once.
        if (uri?.getQueryParameter("payCode") == "2") {
            openPayWebview()
        }
    }

    /**
     * 打开 bf 支付
     */
    private fun openPayWebview() {
        // Resets all three shared fields so a later restart does not open the page again.
        BaseTradeActivity.payPending = false
        if (BaseTradeActivity.jumpUrl.isNullOrEmpty().not()) {
            val intent = Intent(this@PayActivity, WebviewActivity::class.java)
            intent.putExtra("url", BaseTradeActivity.jumpUrl)
            intent.putExtra("tag", "bf_pay")
            startActivity(intent)
            BaseTradeActivity.jumpUrl = null
        }
        BaseTradeActivity.jumpCount = 0
    }
}
