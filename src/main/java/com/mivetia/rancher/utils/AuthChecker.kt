/*
 * Asks the server for the user's real-name authentication data and reports through an AuthCallback
 * whether both the real name and the identity card number are present. The request is made through
 * HttpUtil.getData. An anonymous HttpObserver turns each response or error into a call on the
 * callback.
 */
package com.mivetia.rancher.utils

import android.content.Context
import com.mivetia.rancher.bean.UserInfoBean
import com.mivetia.rancher.http.HttpUtil

/**
 * @Description: 实名认证检查器
 */
class AuthChecker {

    interface AuthCallback {
        fun onAuthPassed()
        fun onAuthFailed()
    }

    companion object {

        fun checkAuth(context: Context, listener: AuthCallback) {
            val maps = HashMap<String, String>()
            HttpUtil.getData("user/getAuthInfo",maps,UserInfoBean::class.java)
                .subscribe(object :HttpObserver<UserInfoBean>() {
                    override fun onNext(t: UserInfoBean) {
                        checkAuthInfo(t)
                    }

                    // The check passes only when trueName and identityCard are both non-null and
                    // non-empty. For example, a filled name with an empty card string fails.
                    private fun checkAuthInfo(t: UserInfoBean) {
                        var islegal = true
                        t.let {
                            if (it.trueName == null || it.trueName!!.isEmpty()
                                ||it.identityCard == null
                                || it.identityCard!!.isEmpty()
                            ) {
                                islegal = false
                            }
                        }
                        if (islegal) {
                            listener.onAuthPassed()
                        } else {
                            listener.onAuthFailed()
                        }
                    }

                    // A request error counts as a failure. The error message is also shown as a
                    // toast when it is not null.
                    override fun onError(e: Throwable) {
                        listener.onAuthFailed()
                        e.message?.let { ToastUtils.showToast(context, it) }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        listener.onAuthFailed()
                    }
                })
        }
    }
}
