/*
 * Passes the encrypted order to the pay library's cashier; a null activity or a null order does
 * nothing.
 */
package unnamed

import android.app.Activity
import com.pay.paytypelibrary.PayUtil

/**
 * Opens the Sandpay cashier for the "sand_syt" channel with the order the server encrypted for it.
 */
object SandPayLauncher {
    fun openSandPay(activity: Activity?, encrypt: String?) {
        if (activity != null && encrypt != null) {
            PayUtil.CashierPay(activity, encrypt)
        }
    }
}
