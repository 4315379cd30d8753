/*
 * Binds a bank card in two requests to user/bindCard: tapping tv_send_code sends reqStep 1 to ask
 * for a verification code, then tapping bt_bind_card sends reqStep 2 with the typed code. initView
 * reads optional intent extras, sets up the listeners and countdown, and then calls loadAuthInfo.
 * loadAuthInfo sets userInfo, which both submit methods need before they send anything. It also
 * decides whether name and ID are shown read-only or typed in. After a successful bind the
 * activity finishes and posts an EventBus event chosen from the tag and bindTag extras.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.BaseBean
import com.mivetia.rancher.bean.UserInfoBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.CodeCountDownTimer
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import org.greenrobot.eventbus.EventBus
import unnamed.RefreshActivity

class BindCardActivity : RefreshActivity(), View.OnClickListener {
    /**
     * Set only from the bindTag extra; after a successful bind with no tag, it chooses between the
     * refresh event and getBindCowKey().
     */
    var bindTag = false
    /**
     * Read from the maps extra; only the cardNo, phone and bindCardId keys are used, and any other
     * key is ignored.
     */
    private var extraMaps : Map<String, String>? = null
    /**
     * Sent with both steps only when non-null and non-empty, so a screen opened without it leaves
     * the field out of the request.
     */
    private var bindCardId : String? = null
    /**
     * Assigned only in loadAuthInfo's onNext; until then both submit methods pass validation and
     * then return without sending.
     */
    lateinit var userInfo : UserInfoBean
    /**
     * Starts empty and changes only when a hasTagKey extra is present; getStringExtra can leave it
     * null, which the success handler treats the same as empty.
     */
    var tag : String? = ""
    private lateinit var countdownTool : CodeCountDownTimer

    override fun onRefresh(str: String) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_card2
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_title).text = "绑定银行卡"
        if (intent.hasExtra("bindTag")) {
            bindTag = intent.getBooleanExtra("bindTag", false)
        }
        if (intent.hasExtra(hasTagKey)) {
            tag = intent.getStringExtra(hasTagKey)
        }

        if (intent.hasExtra("maps")) {
            // The cast assumes the extra holds a Map<String, String>; entries are matched by key,
            // so the map's order has no effect.
            extraMaps = intent.getSerializableExtra("maps") as Map<String, String>
            for (key in extraMaps!!.keys) {
                val value = extraMaps!![key]
                if (key == "cardNo") {
                    findViewById<EditText>(R.id.tv_bind_card).text = Editable.Factory.getInstance().newEditable(value.toString())
                    // A card number passed in is shown greyed and cannot be edited, while a passed
                    // phone number stays editable.
                    findViewById<EditText>(R.id.tv_bind_card).isEnabled = false
                    findViewById<EditText>(R.id.tv_bind_card).setTextColor(resources.getColor(R.color.c666666))
                }
                if (key == "phone") {
                    findViewById<EditText>(R.id.tv_bind_tel).text = Editable.Factory.getInstance().newEditable(value.toString())
                }
                if (key == "bindCardId") {
                    bindCardId = value
                }
            }
        }

        // The label comes from SpUtil here, and the URL is read again from SpUtil on each tap.
        findViewById<TextView>(R.id.tv_right).text = SpUtil.getInstance().getString(SpUtil.keyBindCardLabel)
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            WebJumpUtils.openWebviewWithTag(this, SpUtil.getInstance().getString(SpUtil.keyBindCardUrl), "", "")
        }

        findViewById<LinearLayout>(R.id.back).setOnClickListener(this)
        findViewById<Button>(R.id.bt_bind_card).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener(this)
        // 60*1000 ms in total with 1000 ms ticks gives a 60-second countdown on the send-code
        // view, one step per second; it starts only after the server accepts step 1.
        countdownTool = CodeCountDownTimer(
            this, 60*1000, 1000, findViewById<TextView>(R.id.tv_send_code),
            R.color.color_fff, R.color.color_fff,
            R.drawable.shape_btn_select_rectangle, R.drawable.shape_btn_unselect_rectangle
        )
        // Runs last so the views it fills already exist; the request is asynchronous, so userInfo
        // can still be unset when the user first taps.
        loadAuthInfo()
    }

    override fun onClick(view: View?) {
        // view is nullable; a null view or any other id matches no branch and does nothing.
        when (view?.id) {
            R.id.back -> finish()
            R.id.tv_send_code -> {
                submitBind()
            }
            R.id.bt_bind_card -> {
                submitBindWithCode()
            }
        }
    }

    // 获取验证码
    private fun submitBind() {
        // Name and ID are checked only while their editable fields are visible, which loadAuthInfo
        // decides; card and phone are always required. Each failed check shows a prompt and
        // returns before any request is made.
        val et_name = findViewById<EditText>(R.id.et_name)
        if (et_name.visibility == View.VISIBLE) {
            if (et_name.text.toString().isEmpty()) {
                ToastUtils.showToast(this, "请输入姓名")
                return
            }
        }
        val et_card_id = findViewById<EditText>(R.id.et_card_id)
        if (et_card_id.visibility == View.VISIBLE) {
            if (et_card_id.text.toString().isEmpty()) {
                ToastUtils.showToast(this, "请输入身份证")
                return
            }
        }

        if (findViewById<EditText>(R.id.tv_bind_card).text.isEmpty()) {
            ToastUtils.showToast(this, "请输入银行卡")
            return
        }
        if (findViewById<EditText>(R.id.tv_bind_tel).text.isEmpty()) {
            ToastUtils.showToast(this, "请输入预留手机号")
            return
        }

        var trueNameStr = ""
        var identityCardStr = ""
        // Nothing is sent until loadAuthInfo has set userInfo. A non-empty trueName and identityCard
        // mean the server values shown in tv_name/tv_card_id are sent. Otherwise the user-typed
        // values are sent.
        if (!::userInfo.isInitialized) return
        if (userInfo.trueName!!.isNotEmpty() && userInfo.identityCard!!.isNotEmpty()) {
            trueNameStr = findViewById<TextView>(R.id.tv_name).text.toString()
            identityCardStr = findViewById<TextView>(R.id.tv_card_id).text.toString()
        } else {
            trueNameStr = et_name.text.toString()
            identityCardStr = et_card_id.text.toString()
        }

        val map = HashMap<String, String>()
        map["cardNo"] = findViewById<EditText>(R.id.tv_bind_card).text.toString()
        map["phoneNo"] = findViewById<EditText>(R.id.tv_bind_tel).text.toString()
        // Step 1 asks the server to send the verification code, so no verifycode field is
        // included.
        map["reqStep"] = "1"
        map["trueName"] = trueNameStr
        map["idCard"] = identityCardStr
        if (bindCardId != null) {
            if (bindCardId!!.isNotEmpty()) map["bindCardId"] = bindCardId!!
        }
        // The loading indicator shown here is dismissed again in onError, onNext and onFinish.
        showLoading("")
        HttpUtil.postData("user/bindCard", map, BaseBean::class.java)
            .subscribe(object : HttpObserver<BaseBean>() {
                override fun onError(e: Throwable) {
                    dismissLoading()
                    ToastUtils.showToast(this@BindCardActivity, e.message ?: "")
                }

                override fun onNext(value: BaseBean) {
                    dismissLoading()
                    // 发送验证码成功
                    countdownTool.start()
                    ToastUtils.showToast(this@BindCardActivity, "发送成功")
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissLoading()
                    startActivity(Intent(this@BindCardActivity, PwdLoginActivity::class.java))
                }
            })
    }

    // 提交绑卡
    private fun submitBindWithCode() {
        // Runs the same checks as submitBind, plus a non-empty verification code; this request
        // shows no loading indicator before it is sent.
        val et_name = findViewById<EditText>(R.id.et_name)
        if (et_name.visibility == View.VISIBLE) {
            if (et_name.text.toString().isEmpty()) {
                ToastUtils.showToast(this, "请输入姓名")
                return
            }
        }
        val et_card_id = findViewById<EditText>(R.id.et_card_id)
        if (et_card_id.visibility == View.VISIBLE) {
            if (et_card_id.text.toString().isEmpty()) {
                ToastUtils.showToast(this, "请输入身份证")
                return
            }
        }

        if (findViewById<EditText>(R.id.tv_bind_card).text.isEmpty()) {
            ToastUtils.showToast(this, "请输入银行卡")
            return
        }
        if (findViewById<EditText>(R.id.tv_bind_tel).text.isEmpty()) {
            ToastUtils.showToast(this, "请输入预留手机号")
            return
        }
        if (findViewById<EditText>(R.id.tv_bind_tel).text.isEmpty()) {
            ToastUtils.showToast(this, "请输入预留手机号")
            return
        }

        if (findViewById<EditText>(R.id.et_res_code).text.isEmpty()) {
            ToastUtils.showToast(this, "请输入验证码")
            return
        }
        val map = HashMap<String, String>()
        map["cardNo"] = findViewById<EditText>(R.id.tv_bind_card).text.toString()
        map["phoneNo"] = findViewById<EditText>(R.id.tv_bind_tel).text.toString()
        if (bindCardId != null) {
            if (bindCardId!!.isNotEmpty()) map["bindCardId"] = bindCardId!!
        }
        map["verifycode"] = findViewById<EditText>(R.id.et_res_code).text.toString()
        // Step 2 carries verifycode to complete the bind started by step 1. The map is built
        // before the userInfo check, so an unset userInfo simply discards it.
        map["reqStep"] = "2"
        if (!::userInfo.isInitialized) return
        // Chooses between the read-only views and the typed fields by the same rule as submitBind.
        if (userInfo.trueName!!.isNotEmpty() && userInfo.identityCard!!.isNotEmpty()) {
            map["trueName"] = findViewById<TextView>(R.id.tv_name).text.toString()
            map["idCard"] = findViewById<TextView>(R.id.tv_card_id).text.toString()
        } else {
            map["trueName"] = et_name.text.toString()
            map["idCard"] = et_card_id.text.toString()
        }
        HttpUtil.postData("user/bindCard", map, BaseBean::class.java)
            .subscribe(object : HttpObserver<BaseBean>() {
                override fun onError(e: Throwable) {
                    // Shows the error's message when there is one, and otherwise falls back to a
                    // fixed bind-failure text.
                    if (e.message != null) {
                        ToastUtils.showToast(this@BindCardActivity, e.message!!)
                    } else {
                        ToastUtils.showToast(this@BindCardActivity, "绑卡异常")
                    }
                }

                override fun onNext(value: BaseBean) {
                    // The event depends on how the screen was opened. A string passed under
                    // hasTagKey is posted back as-is. Without it, or with an empty or null one,
                    // the else branch runs; it posts getBindCowKey() unless bindTag is set, and
                    // the refresh tag if it is.
                    if (!tag.isNullOrEmpty()) {
                        // finish() only schedules the close, so the post on the next line still
                        // runs.
                        finish()
                        EventBus.getDefault().post(tag)
                    } else {
                        finish()
                        if (!bindTag) {
                            // For example, opened with bindTag true and no hasTagKey extra, the
                            // refresh tag is posted; with neither extra, the string bind_cow is
                            // posted.
                            EventBus.getDefault().post(getBindCowKey())
                        } else {
                            EventBus.getDefault().post(RefreshActivity.eventTags.refreshTag())
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    dismissLoading()
                    startActivity(Intent(this@BindCardActivity, PwdLoginActivity::class.java))
                }
            })
    }

    private fun loadAuthInfo() {
        HttpUtil.getData("user/getAuthInfo", HashMap<String, String>(), UserInfoBean::class.java)
            .subscribe(object : HttpObserver<UserInfoBean>() {
                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@BindCardActivity, e.message ?: "")
                }

                override fun onNext(value: UserInfoBean) {
                    userInfo = value
                    // Both values are written into the read-only views even when empty; the branch
                    // below decides which pair of views is visible.
                    findViewById<TextView>(R.id.tv_name).text = value.trueName
                    findViewById<TextView>(R.id.tv_card_id).text = value.identityCard

                    // The editable name and ID fields appear unless both trueName and
                    // identityCard come back filled, as the submit methods send the typed values
                    // then. Those methods validate only the fields that are shown.
                    if (value.trueName!!.isEmpty() || value.identityCard!!.isEmpty()) {
                        findViewById<EditText>(R.id.et_name).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.et_card_id).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_card_id).visibility = View.VISIBLE
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    startActivity(Intent(this@BindCardActivity, PwdLoginActivity::class.java))
                }
            })
    }

    /**
     * hasTagKey is read directly in initView, and the getters expose both strings.
     */
    companion object {
        private var bindCowKey = "bind_cow"
        private var hasTagKey = "hasTag"
        /**
         * Returns the event string posted after a successful bind when there is no tag and bindTag
         * is false.
         */
        public fun getBindCowKey(): String {
            return bindCowKey
        }

        /**
         * Returns the intent key under which a tag is passed; initView reads that tag, and the
         * success handler posts it back.
         */
        public fun getHasTagKey(): String {
            return hasTagKey
        }
    }
}
