/*
 * Runs a phone-plus-SMS-code registration form inside a PwdLoginActivity host. initView wires the
 * listeners and builds the countdown timer, and bindRegistData later fills in the labels and the
 * agreement link. Sending a code posts to user/regist1 and starts the countdown only on success.
 * Registering posts to user/regist2 and, on success, hands the phone number to the host, posts its
 * TAG_BACK event and resets the form. Both requests are bound to DESTROY_VIEW, so their callbacks
 * stop once the view is torn down.
 */
package com.mivetia.rancher.fragment

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.BaseBean
import com.mivetia.rancher.bean.RegistData
import com.mivetia.rancher.bean.Register2Bean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.CodeCountDownTimer
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpanUtils
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import com.trello.rxlifecycle4.android.FragmentEvent
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_register.*
import org.greenrobot.eventbus.EventBus
import unnamed.BaseFragment

@SuppressLint("ValidFragment")
class RegisterFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created at the end of initView, and requestSmsCode's success path starts it, so initView
     * must have run before any code request.
     */
    private lateinit var countdownTool: CodeCountDownTimer
    /**
     * Stays null until bindRegistData runs; until then, taps on the agreement text do nothing.
     */
    private var registData: RegistData? = null

    override fun initView() {
        super.initView()
        tv_agree.setOnClickListener(this)
        tv_rg_send_code.setOnClickListener(this)
        iv_rg_del.setOnClickListener(this)
        tv_register_fra.setOnClickListener(this)
        tv_agree.setOnClickListener(this)
        // The checkbox starts unchecked, and the listener below swaps its drawable on every
        // change, so the image always matches the state.
        cb_agree.isChecked = false
        cb_agree.setButtonDrawable(R.mipmap.unchoose_regtangle)
        cb_agree.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                if (checked) {
                    cb_agree.setButtonDrawable(R.mipmap.choose_regtangle)
                } else {
                    cb_agree.setButtonDrawable(R.mipmap.unchoose_regtangle)
                }
            }
        })

        // Shows the clear icon and enables submit only when both fields are non-empty, e.g. a
        // typed phone with an empty code keeps submit disabled; every edit also posts the host's
        // TAG_CONTENT on EventBus, which requires the host to be a PwdLoginActivity.
        et_res_tel.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    if (et_rg_res_pwd.text.toString().isNotEmpty()) {
                        iv_rg_del.visibility = View.VISIBLE
                        tv_register_fra.isEnabled = true
                    } else {
                        tv_register_fra.isEnabled = false
                        iv_rg_del.visibility = View.GONE
                    }
                } else {
                    tv_register_fra.isEnabled = false
                    iv_rg_del.visibility = View.GONE
                }
                EventBus.getDefault().post((activity!! as PwdLoginActivity).TAG_CONTENT)

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Mirrors the phone watcher with the fields swapped, so the button state is right
        // whichever field changed last.
        et_rg_res_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    if (et_res_tel.text.toString().isNotEmpty()) {
                        iv_rg_del.visibility = View.VISIBLE
                        tv_register_fra.isEnabled = true
                    } else {
                        iv_rg_del.visibility = View.GONE
                        tv_register_fra.isEnabled = false
                    }
                } else {
                    iv_rg_del.visibility = View.GONE
                    tv_register_fra.isEnabled = false
                }
                EventBus.getDefault().post((activity!! as PwdLoginActivity).TAG_CONTENT)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // 60 s countdown on the send-code button, ticking every second
        countdownTool = CodeCountDownTimer(activity!!, 60000, 1000, tv_rg_send_code, R.color.c999999, R.color.c00CC9F)
        // Submit stays disabled until the watchers see both fields filled.
        tv_register_fra.isEnabled = false
    }

    /**
     * registerAgreeText and registerAgreeName must be non-null, because the !! throws otherwise;
     * SpanUtils highlights the name inside the text in the accent colour.
     */
    fun bindRegistData(data: RegistData) {
        this.registData = data
        tv_tips.text = data.registerAssure
        tv_register_fra.text = data.registeLable
        tv_agree.text = SpanUtils.instance.highlight(data.registerAgreeText!!, data.registerAgreeName!!, "#00CC9F", 5)
    }

    /**
     * Returns true if either field has text, a looser test than the both-fields rule that enables
     * submit.
     */
    fun hasInput(): Boolean {
        return et_res_tel.text.toString().isNotEmpty() || et_rg_res_pwd.text.toString().isNotEmpty()
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_rg_send_code -> {
                requestSmsCode()
            }
            R.id.iv_rg_del -> {
                // Clears only the phone field; its watcher then hides this icon and disables
                // submit.
                et_res_tel.text = Editable.Factory.getInstance().newEditable("")
            }
            R.id.tv_agree -> {
                if (registData != null && registData!!.registerAgreeUrl.isNotEmpty()) {
                    WebJumpUtils.openWebviewWithTag(activity!!, registData!!.registerAgreeUrl, "", "")
                }

            }
            R.id.tv_register_fra -> {
                submitRegister()
            }
        }
    }

    /**
     * Checks only that the phone is non-empty, then posts it as "phone"; a failed request shows
     * the error message and never starts the countdown, so the user can retry at once.
     */
    private fun requestSmsCode() {
        if (et_res_tel.text.toString().isEmpty()) {
            ToastUtils.showToast(activity!!, "请输入账号")
            return
        }
        val map = HashMap<String, String>()
        map["phone"] = et_res_tel.text.toString()
        showLoading("")
        HttpUtil.postData("user/regist1", map, BaseBean::class.java)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : HttpObserver<Any>() {
                    override fun onNext(entity: Any) {
                        hideLoading()
                        countdownTool.start()

                    }

                    override fun onError(throwable: Throwable) {
                        hideLoading()
                        ToastUtils.showToast(activity!!, throwable.message.toString())
                    }
                })
    }

    /**
     * Puts the form back in the state initView leaves it in, with both fields empty and the
     * agreement unchecked.
     */
    private fun clearInputs() {
        et_res_tel.setText(Editable.Factory.getInstance().newEditable(""))
        et_rg_res_pwd.setText(Editable.Factory.getInstance().newEditable(""))
        cb_agree.isChecked = false
        cb_agree.setButtonDrawable(R.mipmap.unchoose_regtangle)
    }

    /**
     * Only the agreement is checked here, because the disabled button already stops submits while
     * either field is empty; the code field is sent as "verifyCode".
     */
    private fun submitRegister() {
        if (!cb_agree.isChecked) {
            ToastUtils.showToast(activity!!, "请先确认注册协议！")
            return
        }
        val map = HashMap<String, String>()
        map["phone"] = et_res_tel.text.toString()
        map["verifyCode"] = et_rg_res_pwd.text.toString()
        showLoading("")
        HttpUtil.postData("user/regist2", map, Register2Bean::class.java)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : HttpObserver<Register2Bean>() {
                    override fun onNext(entity: Register2Bean) {
                        hideLoading()
                        (activity as PwdLoginActivity).tel = et_res_tel.text.toString()
                        EventBus.getDefault().post((activity as PwdLoginActivity).TAG_BACK)
                        clearInputs()
                    }

                    override fun onError(throwable: Throwable) {
                        hideLoading()
                        ToastUtils.showToast(activity!!, throwable.message.toString())
                    }
                })
    }

    /**
     * Supplies the layout that the synthetic view references in this class bind to.
     */
    override fun getLayoutId() = R.layout.fragment_register

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
