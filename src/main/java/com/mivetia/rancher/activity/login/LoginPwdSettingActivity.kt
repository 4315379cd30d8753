/*
 * Changes the logged-in user's password. After checking the old, new and repeated new password
 * fields, it posts them to the server and, on success, logs the user out with the stored token and
 * returns to the password login screen. The next button is disabled while the change request is in
 * flight and is re-enabled only on error. changePassword and logout run in sequence, with logout
 * started from the change request's success callback.
 */
package com.mivetia.rancher.activity.login

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.BaseBean
import com.mivetia.rancher.bean.LoginBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_login_pwd_setting.*
import unnamed.BaseActivity

/**
 * @desc:  密码重置
 */
class LoginPwdSettingActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_login_pwd_setting

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_title).text = "修改密码"
        findViewById<LinearLayout>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<Button>(R.id.bt_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changePassword()
            }
        })
    }

    private fun changePassword() {
        if (et_old_pwd.text.toString().isEmpty()) {
            ToastUtils.showToast(this, "请输入旧密码")
            return
        }
        if (et_new_pwd.text.toString().isEmpty()) {
            ToastUtils.showToast(this, "请输入新密码")
            return
        }
        if (et_new_pwd_again.text.toString().isEmpty()) {
            ToastUtils.showToast(this, "请再次输入新密码")
            return
        }
        // The checks run in order, so an empty old password is reported before any mismatch
        // between the two new entries.
        if (et_new_pwd_again.text.toString() != et_new_pwd.text.toString()) {
            ToastUtils.showToast(this, "两次密码不一致")
            return
        }
        showLoading("")

        val map = HashMap<String, String>()
        map["oldPassword"] = et_old_pwd.text.toString()
        map["newPassword"] = et_new_pwd.text.toString()
        map["confirmPassword"] = et_new_pwd_again.text.toString()

        // Disabling the button stops a second tap from posting a duplicate change request; only
        // onError turns it back on.
        bt_next.isEnabled = false

        HttpUtil.postData("user/updateUserPassword", map, LoginBean::class.java)
            .compose(bindToLifecycle())
            .subscribe(object : HttpObserver<LoginBean>() {
                override fun onNext(t: LoginBean) {
                    dismissLoading()
                    // Success does not navigate on its own here; logout posts the stored session
                    // token and moves on from its own callback.
                    logout() //退出登录
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    bt_next.isEnabled = true
                    // A Throwable with a null message shows no toast.
                    ToastUtils.showToast(this@LoginPwdSettingActivity, e.message ?: "")
                }

                // Besides onNext and onError, this override also dismisses the loading dialog and
                // starts the password login screen.
                override fun onFinish() {
                    super.onFinish()
                    dismissLoading()
                    startActivity(
                        Intent(
                            this@LoginPwdSettingActivity,
                            PwdLoginActivity::class.java
                        )
                    )
                }
            })
    }

    /**
     * 退出登录
     */
    fun logout() {
        val map = HashMap<String,String>()
        map["appVersion"] = AppInfo.appVersion
        // The token is read from SpUtil at call time and sent together with the app version.
        val token = SpUtil.getInstance().getString(
            SpUtil.keyUserToken)
        map["token"] = token

        HttpUtil.postData("user/logout",map,BaseBean::class.java).subscribe(object :HttpObserver<BaseBean>(){
            override fun onNext(t: BaseBean) {
                // The activity finishes before the toast and the new login screen are shown, and
                // it still serves as their context.
                finish()
                ToastUtils.showToast(this@LoginPwdSettingActivity,"修改成功")
                startActivity(Intent(this@LoginPwdSettingActivity,PwdLoginActivity::class.java))
            }

            override fun onError(e: Throwable) {
                // A failed logout only shows the error message; the activity is not finished.
                ToastUtils.showToast(this@LoginPwdSettingActivity,e.message ?: "")
            }

        })
    }
}
