/*
 * First step of password recovery: the user enters a phone number, an image captcha and an SMS
 * code. Typing an 11-character number or tapping the captcha image reloads the captcha for that
 * number. The send-code link requests an SMS and starts a 60-second countdown on success, and the
 * next button posts both codes and opens ForgetPwdStep2Activity. initView wires the clicks and the
 * text watcher, and initListener builds the countdown timer and a message handler.
 */
package com.mivetia.rancher.activity.login

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.BaseBean
import com.mivetia.rancher.bean.LoginBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.http.RetrofitUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.CodeCountDownTimer
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_forget_step1.*
import unnamed.ConfigKeys
import unnamed.RefreshActivity

class ForgetStep1Activity : RefreshActivity(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.activity_forget_step1

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_title).text = "重置登录密码"
        findViewById<LinearLayout>(R.id.back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageView>(R.id.iv_code_switch1).setOnClickListener(this)
        findViewById<Button>(R.id.bt_next).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener(this)
        findViewById<EditText>(R.id.et_res_tel).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // This fires on every edit but reloads only when the length is exactly 11, so
                // typing the eleventh digit loads a captcha once, while a 10- or 12-character
                // entry loads nothing.
                if (et_res_tel.text.length == 11){
                    refreshCaptcha()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back1 -> {
                finish()
            }
            R.id.iv_code_switch1 ->{
                refreshCaptcha()
            }
            R.id.bt_next ->{
                verifyCaptchaAndSms()
            }
            R.id.tv_login -> {
                startActivity(Intent(this,PwdLoginActivity::class.java))
                finish()
            }
            R.id.tv_send_code ->{
                sendCode()
            }
        }
    }

    private fun sendCode(){
        if(et_res_tel.text.toString().isEmpty()){
            ToastUtils.showToast(this,"请输入手机号")
            return
        }

        showLoading("")
        // The saved user token is cleared as soon as the request starts, whether or not the server
        // later accepts it.
        SpUtil.getInstance().putString(SpUtil.keyUserToken,"")
        val map = HashMap<String,String>()
        map["phone"] = et_res_tel.text.toString()
        map["capImgCode"] = et_res_code.text.toString()

        HttpUtil.postData("user/resetPassword",map,BaseBean::class.java).subscribe(object :HttpObserver<Any>(){
            override fun onNext(o: Any) {
                dismissLoading()
                // The countdown starts only after a successful response, so a failed request
                // leaves the send-code link usable at once.
                countdownTool.start()
            }

            override fun onError(e: Throwable) {
                dismissLoading()
                ToastUtils.showToast(this@ForgetStep1Activity,e.message.toString())
            }
        })

    }

    /**
     * 刷新图片验证码
     */
    fun refreshCaptcha(){
        // The query is built from the trimmed phone text, AppInfo.appVersion and client=Android,
        // then appended to the server base plus ConfigKeys.CaptchaImage. Loading without a cache
        // makes each call fetch a fresh image instead of showing the previous one.
        var codeRequest = "?phone=${et_res_tel!!.text.toString().trim()}" +
                "&appVersion=${AppInfo.appVersion}&client=Android"
        ImageLoader.loadImageNoCache(this,iv_code_switch1,RetrofitUtil.serverUrl("https://app.pasture.example/") +
                ConfigKeys.CaptchaImage+codeRequest)
    }

    /**
     * Any refresh event closes this screen, whatever string it carries.
     */
    override fun onRefresh(str: String) {
        finish()
    }


    /**
     * 验证图形验证码和短信验证码
     */
    private fun verifyCaptchaAndSms(){

        if(et_res_tel.text.toString().isEmpty()){
            ToastUtils.showToast(this,"请输入手机号")
            return
        }
        if(et_res_code.text.toString().isEmpty()){
            ToastUtils.showToast(this,"请输入图形验证码")
            return
        }
        if(et_send_code1.text.toString().isEmpty()){
            ToastUtils.showToast(this,"请输入短信验证码")
            return
        }

        val map = HashMap<String,String>()
        // Only the two codes are posted; the phone number is not part of this request.
        map["verifyCode"] = et_send_code1.text.toString()
        map["capImgCode"] = et_res_code.text.toString()

        showLoading("")
        HttpUtil.postData(
            "user/getBackPassword2",
            map, LoginBean::class.java
        )
            .compose(bindToLifecycle()).subscribe(object :
                HttpObserver<LoginBean>() {
                override fun onNext(t: LoginBean) {
                    dismissLoading()
                    // This screen is not finished, so going back from step two returns here with
                    // the fields still filled in.
                    startActivity(Intent(this@ForgetStep1Activity, ForgetPwdStep2Activity::class.java))
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    // A Throwable with a null message shows no toast.
                    ToastUtils.showToast(this@ForgetStep1Activity,e.message ?: "")
                }
            })

    }

    private lateinit var handler: Handler
    private lateinit var errorMsg: String
    /**
     * 获取验证码倒计时封装
     */
    private lateinit var countdownTool: CodeCountDownTimer

    override fun initListener() {
        super.initListener()

        // countdownTool is lateinit, so this assignment must happen before a successful send-code
        // response calls start(). The timer runs for 60 * 1000 ms in 1000 ms ticks, which is 60
        // ticks, on the send-code text view with the four given colours.
        countdownTool =
            CodeCountDownTimer(
                this, 60 * 1000, 1000, findViewById<TextView>(R.id.tv_send_code),
                R.color.color_fff, R.color.color_fff,
                R.color.cCCCCCC, R.color.c00CC9F
            )

        // errorMsg is lateinit and is read for every message, so it must be assigned before any
        // message reaches this handler. A message with what == 1 also reloads the captcha.
        handler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                ToastUtils.showToast(this@ForgetStep1Activity,errorMsg)
                if (msg?.what == 1)
                    this@ForgetStep1Activity.refreshCaptcha()
            }
        }
    }
}
