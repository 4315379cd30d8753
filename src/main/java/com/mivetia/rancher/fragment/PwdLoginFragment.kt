/*
 * Password login screen: it checks the phone and password fields, posts them to the login
 * endpoint, stores the returned token and announces success on the EventBus. Two text watchers
 * keep the login button enabled state and the clear icon in step with the fields, and each edit
 * posts the host activity's TAG_CONTENT event. A failed login that reports an errorCount of three
 * or more reveals the captcha row, and from then on the captcha code is validated and sent. The
 * host must be a PwdLoginActivity, since several handlers cast the activity to it.
 */
package com.mivetia.rancher.fragment

import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.ForgetStep1Activity
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.LoginBean
import com.mivetia.rancher.bean.RegistData
import com.mivetia.rancher.exception.ApiException
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.http.RetrofitUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.JsonUtils
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_login.*
import org.greenrobot.eventbus.EventBus
import unnamed.AdverHelper
import unnamed.BaseFragment
import unnamed.ConfigKeys
import unnamed.RefreshActivity

class PwdLoginFragment : BaseFragment(), View.OnClickListener {

    /**
     * Used only to delay the post-login events on the main thread.
     */
    val handler: Handler = MainHandler()

    override fun getLayoutId(): Int = R.layout.fragment_login

    /**
     * The button starts disabled and is enabled only by the text watchers below.
     */
    override fun initView() {
        super.initView()
        login.setOnClickListener(this)
        tv_forget.setOnClickListener(this)
        iv_code_switch.setOnClickListener(this)
        iv_lg_del.setOnClickListener(this)
        login.isEnabled = false
        et_res_tel.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Non-empty phone text shows the clear icon and enables login only if a password is
            // already present. It does not check the phone's length here.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isNotEmpty()) {
                    this@PwdLoginFragment.iv_lg_del.visibility =
                        View.VISIBLE
                    if (this@PwdLoginFragment.et_res_pwd.text.length > 0) {
                        this@PwdLoginFragment.login.isEnabled = true
                    }
                } else {
                    // Clearing the phone resets the whole form: the captcha row is hidden and both
                    // the captcha and password fields are emptied.
                    this@PwdLoginFragment.iv_lg_del.visibility =
                        View.GONE
                    this@PwdLoginFragment.login.isEnabled = false
                    this@PwdLoginFragment.ll_res_code.visibility =
                        View.GONE
                    this@PwdLoginFragment.et_res_code.setText(
                        Editable.Factory.getInstance().newEditable("")
                    )
                    this@PwdLoginFragment.et_res_pwd.setText(
                        Editable.Factory.getInstance().newEditable("")
                    )
                }
                EventBus.getDefault().post((this@PwdLoginFragment.activity!! as PwdLoginActivity).TAG_CONTENT)
            }
        })
        et_res_pwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Requires a password of at least 6 characters and a phone of exactly 11. For
                // example, an 11-digit phone with a 5-character password leaves the button
                // disabled.
                this@PwdLoginFragment.login.isEnabled =
                    this@PwdLoginFragment.et_res_pwd.text.length >= 6 && this@PwdLoginFragment.et_res_tel.length() == 11
                EventBus.getDefault().post((this@PwdLoginFragment.activity!! as PwdLoginActivity).TAG_CONTENT)
            }
        })
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.login -> doLogin()
            R.id.tv_forget -> {
                // The password is wiped before the reset flow opens.
                et_res_pwd.setText("")

                startActivity(Intent(activity!!, ForgetStep1Activity::class.java))
            }
            R.id.iv_code_switch -> refreshCaptcha()
            R.id.iv_lg_del -> {
                // The event is posted before the field is emptied. Emptying it then triggers the
                // phone watcher, which resets the rest of the form.
                EventBus.getDefault().post((activity!! as PwdLoginActivity).TAG_CONTENT)
                this@PwdLoginFragment.et_res_tel.setText(
                    Editable.Factory.getInstance().newEditable(
                        ""
                    )
                )
            }

            else -> {
            }
        }
    }

    /**
     * The framework passes true when the fragment becomes hidden, so this branch runs when it is
     * shown again. It then copies the activity's tel into the phone field if that value is
     * non-empty.
     */
    override fun onHiddenChanged(visible: Boolean) {
        super.onHiddenChanged(visible)
        if (!visible) {
            if (activity!! != null) {
                val tel = (activity as PwdLoginActivity).tel
                if (tel!!.isNotEmpty()) {
                    this@PwdLoginFragment.et_res_tel.setText(
                        Editable.Factory.getInstance().newEditable(
                            (activity as PwdLoginActivity).tel
                        )
                    )
                }
            }
        }
    }

    /**
     * Stops at the first empty required field with a toast. The captcha only counts as required
     * while its row is visible.
     */
    private fun doLogin() {
        if (et_res_tel.text.toString().isEmpty()) {
            ToastUtils.showToast(activity!!, "请输入手机号")
            return
        }

        if (et_res_pwd.text.toString().isEmpty()) {
            ToastUtils.showToast(activity!!, "请输入密码")
            return
        }
        if (this@PwdLoginFragment.ll_res_code.visibility == View.VISIBLE) {
            if (et_res_code.text.toString().isEmpty()) {
                ToastUtils.showToast(activity!!, "请输入图形验证码")
                return
            }
        }
        // The request body sends account, password, the stored device token, and an empty
        // equipment value.
        val map: MutableMap<String, String> = HashMap()
        map["account"] = et_res_tel.text.toString()
        map["password"] = et_res_pwd.text.toString()
        var token = SpUtil.getInstance().getString(SpUtil.keyDeviceToken)
        map["deviceToken"] = token
        map["equipment"] = ""
        // capImgCode is added only when the captcha row is shown and filled in.
        if (ll_res_code.visibility == View.VISIBLE) {
            if (et_res_code.text.toString().isNotEmpty()) {
                map["capImgCode"] = et_res_code.text.toString()
            }
        }

        // The loading indicator stays up until onError runs or until the delayed runnable fires
        // after a success.
        showLoading("")
        HttpUtil.postData(
            "user/login",
            map,
            LoginBean::class.java
        ).compose(bindToLifecycle())
            .subscribe(object : HttpObserver<LoginBean>() {
                // On success, the token and the entered phone are persisted and an ad is shown.
                // After 1000 ms the loading indicator is hidden and two events are posted in
                // order: successLoginTag, then logoutTag.
                override fun onNext(loginBean: LoginBean) {
                    SpUtil.getInstance().putString(SpUtil.keyUserToken, loginBean.token)
                    SpUtil.getInstance().putString(SpUtil.keyUserPhone, et_res_tel.text.toString())
                    AdverHelper.show(activity!!, "0")
                    handler.postDelayed(Runnable {
                            hideLoading()
                            EventBus.getDefault().post(RefreshActivity.eventTags.successLoginTag())
                            EventBus.getDefault().post(RefreshActivity.eventTags.logoutTag())
                        }, 1000)
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    val errorMessage = ((e as? ApiException)?.responseData ?: "").replace("token=", "token=1")
                    // Only error bodies containing errorCount are parsed as LoginBean. Any other
                    // error just shows the exception message.
                    if (errorMessage.contains("errorCount")) {
                        var loginBean = JsonUtils.fromJson(errorMessage, LoginBean::class.java)
                        ToastUtils.showToast(activity!!, e.message.toString())
                        // For example, an errorCount of 3 reveals the captcha row and loads a
                        // fresh image, while an errorCount of 2 only shows the toast.
                        if (loginBean != null && loginBean.errorCount >= 3) {
                            ll_res_code.visibility =
                                View.VISIBLE
                            refreshCaptcha()
                        }
                    } else {
                        ToastUtils.showToast(activity!!, e.message ?: "")
                    }
                }
            })
    }


    /**
     * 改变登录按钮的文字
     */
    fun updateLoginLabel(entity: RegistData) {
        //更新登录按钮文字
        login.setText(entity.loginLable)
    }


    /**
     * Returns true if either the phone or the password has text. It returns false when the
     * synthetic view lookup yields null, such as before the layout exists.
     */
    fun hasInput(): Boolean {
        if (et_res_tel != null) {
            return if (this@PwdLoginFragment.et_res_tel.text.toString().isNotEmpty()) {
                true
            } else if (this@PwdLoginFragment.et_res_pwd.text.toString().isNotEmpty()
            ) {
                true
            } else {
                false
            }
        }
        return false
    }

    /**
     * The image URL carries the trimmed phone, the app version and an Android client flag. Because
     * the image loads without cache, each tap on iv_code_switch fetches a new captcha.
     */
    fun refreshCaptcha() {
        val authCodeParams =
            ("?phone=" + et_res_tel!!.text.toString().trim()
                    + "&appVersion=" + AppInfo.appVersion
                    + "&client=" + "Android")

        ImageLoader.loadImageNoCache(
            this@PwdLoginFragment.activity!!,
            this@PwdLoginFragment.iv_code_switch, //获取图形验证码地址
            RetrofitUtil.serverUrl("https://app.service.example/") + ConfigKeys.CaptchaImage + authCodeParams
        )
    }

    /**
     * Setting the text fires the phone watcher, so an empty tel clears the form and a non-empty
     * one shows the clear icon.
     */
    fun setTel(tel: String) {
        this@PwdLoginFragment.et_res_tel.setText(
            Editable.Factory.getInstance().newEditable(
                tel
            )
        )
    }

    class MainHandler : Handler()

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
