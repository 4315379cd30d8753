/*
 * Collects an SMS verification code for a bank payment. initView fills in the bank code, amount
 * and phone number, starts a countdown on the send-code view and wires three clicks. OK and cancel
 * pass the typed code to listeners, which the caller must register with setOkListener and
 * setCancelListener before either is tapped. The send-code view calls resendCode, which posts the
 * stored token to the resend endpoint and restarts the countdown once the server answers.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.BaseBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.AppInfo
import com.mivetia.rancher.utils.CodeCountDownTimer
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import java.util.HashMap

class PayCodeDialog(context: Context, private val bankIcon: Bitmap?, private val bankCode: String?, private val payMoney: String?, private val telephone: String?): BaseDialog(context) {
    var okListener: VerifyCodeListener? = null
        private set
    var cancelListener: StringResultListener? = null
        private set
    lateinit var countdownTool: CodeCountDownTimer
    /**
     * Read from the EditText on every access, so it holds whatever is typed at that moment.
     */
    val code: String
        get() {
            return findViewById<EditText>(R.id.et_code).text.toString()
        }

    override fun getLayoutId() = R.layout.dialog_pay_layout

    override fun initView() {
        findViewById<TextView>(R.id.tv_bank_code).text = bankCode
        findViewById<TextView>(R.id.tv_pay_money).text = "支付￥$payMoney"
        findViewById<TextView>(R.id.tv_tel_prompt).text = "交易需要短信确认，验证码已发送至$telephone"
        // (60 * 1000).toLong() is 60000L, passed with 1000 and the same send-code TextView whose
        // click leads to resendCode.
        countdownTool = CodeCountDownTimer(context, (60 * 1000).toLong(), 1000,
                findViewById<TextView>(R.id.tv_send_code5),
                R.color.color_fff, R.color.color_fff,
                R.drawable.shape_gray_click_timer, R.drawable.shape_gray_unclick_timer)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            if (findViewById<EditText>(R.id.et_code).text.toString().isEmpty()) {
                ToastUtils.showToast(context, "请输入验证码！")
                return@setOnClickListener
            }
            // Both listeners get an empty first argument and the code as the second. OK is reached
            // only with a non-empty code, while cancel passes whatever is typed, even nothing.
            okListener!!.onResult("", findViewById<EditText>(R.id.et_code).text.toString())
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { cancelListener!!.onResult("", findViewById<EditText>(R.id.et_code).text.toString()) }
        findViewById<TextView>(R.id.tv_send_code5).setOnClickListener {
            resendCode()
        }
        // Started as soon as the views are set up, before any resend tap.
        countdownTool.start()
        findViewById<ImageView>(R.id.iv_bank_icon).setImageBitmap(bankIcon)

    }

    fun setOkListener(listener: VerifyCodeListener) {
        okListener = listener
    }

    fun setCancelListener(listener: StringResultListener) {
        cancelListener = listener
    }

    private fun resendCode() {
        val map = HashMap<String, String>()
        // The token comes from SpUtil under keyUserToken and is sent with the app version and the
        // fixed client value "Android".
        val token = SpUtil.getInstance().getString(SpUtil.keyUserToken)
        map["token"] = token
        map["appVersion"] = AppInfo.appVersion
        map["client"] = "Android"
        HttpUtil.postData("assets/recharge/fuiou/resend", map, BaseBean::class.java).subscribe(object : HttpObserver<BaseBean>() {
            override fun onNext(t: BaseBean) {
                // countdownTool was assigned in initView, which also installs the click that leads
                // here, so it is always set by the time this runs.
                countdownTool.start()
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(context, e.message.toString())
            }
        })
    }
}
