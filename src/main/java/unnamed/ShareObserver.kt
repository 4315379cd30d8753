/*
 * Handles the share request's result. Each emitted item is cast to ShareBean and passed to the
 * callback, and an error is shown as a toast with its message. On completion, after the base
 * handling, the password login screen is started.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.ShareBean
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils

class ShareObserver(
    private val callback: ShareCallback,
    private val context: Context
) : HttpObserver<Any>() {

    override fun onNext(o: Any) {
        deliverShare(o as ShareBean)
    }

    fun deliverShare(t: ShareBean) {
        callback.onShareResult(t)
    }

    override fun onError(e: Throwable) {
        ToastUtils.showToast(context, e.message ?: "")
    }

    override fun onComplete() {
        super.onComplete()
        context.startActivity(Intent(context, PwdLoginActivity::class.java))
    }
}
