/*
 * Loads the user's auth info once and shows one of two halves of the same layout: the stored name
 * and ID card as text, or the input form with its submit button. Submitting posts the trimmed name
 * and card number to user/realNameAuth and closes the screen on success. The tips text comes from
 * the value stored under keyAuthAssure, not from the server call.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.BaseBean
import com.mivetia.rancher.bean.UserInfoBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_real_name_authen.*
import unnamed.BaseActivity

/**
 * 实名认证: shows the stored name and ID card once verified, otherwise a form that submits them.
 */
class RealNameAuthenActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_real_name_authen

    override fun initView() {
        super.initView()
        tv_title.text = "实名认证"
        back.setOnClickListener { finish() }
        tv_tips.text = SpUtil.getInstance().getString(SpUtil.keyAuthAssure)
        // Wired at once, but the button only becomes visible when the load reports no verified
        // identity.
        bt_submit.setOnClickListener { submitAuth() }
        loadAuthInfo()
    }

    private fun loadAuthInfo() {
        HttpUtil.getData("user/getAuthInfo", HashMap<String, String>(), UserInfoBean::class.java)
            .subscribe(object : HttpObserver<UserInfoBean>() {
                // Only this callback makes either half visible, so a failed load leaves both as
                // the layout starts.
                override fun onNext(t: UserInfoBean) {
                    // Verified only when both name and ID card are present, as AuthChecker decides.
                    if (!t.trueName.isNullOrEmpty() && !t.identityCard.isNullOrEmpty()) {
                        tv_name.text = t.trueName
                        tv_card_id.text = t.identityCard
                        tv_name.visibility = View.VISIBLE
                        tv_card_id.visibility = View.VISIBLE
                    } else {
                        et_name.visibility = View.VISIBLE
                        et_card_id.visibility = View.VISIBLE
                        bt_submit.visibility = View.VISIBLE
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@RealNameAuthenActivity, e.message.toString())
                }

                override fun onFinish() {
                    super.onFinish()
                    startActivity(Intent(this@RealNameAuthenActivity, PwdLoginActivity::class.java))
                }
            })
    }

    private fun submitAuth() {
        val map = HashMap<String, String>()
        // The values are trimmed but not checked here. Empty fields go out as empty strings, and
        // the server's answer decides the result.
        map["trueName"] = et_name.text.toString().trim()
        map["identityCard"] = et_card_id.text.toString().trim()
        showLoading("")
        HttpUtil.postData("user/realNameAuth", map, BaseBean::class.java)
            .subscribe(object : HttpObserver<BaseBean>() {
                override fun onNext(t: BaseBean) {
                    dismissLoading()
                    ToastUtils.showToast(this@RealNameAuthenActivity, "认证成功")
                    // Finishes without reloading, so the verified view is seen only the next time
                    // the screen opens.
                    finish()
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    ToastUtils.showToast(this@RealNameAuthenActivity, e.message.toString())
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissLoading()
                    startActivity(Intent(this@RealNameAuthenActivity, PwdLoginActivity::class.java))
                }
            })
    }
}
