/*
 * Lets the user close their account: it loads the statement text, requires the statement checkbox
 * to be ticked, then posts the unsubscribe request. On success a five-second countdown is shown,
 * the stored token and user info are emptied, an event is posted, and the countdown closes the
 * screen. The selected flag links the checkbox and the button, and timer is kept so onDestroy can
 * cancel it.
 */
package com.mivetia.rancher.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.UnsubscribeTextModel
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.SpUtil
import com.mivetia.rancher.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import unnamed.RefreshActivity

class UnSubscribeActivity : RefreshActivity() {

    /**
     * Gate for the unsubscribe button; the checkbox row flips it, and it starts false, so the
     * statement must be ticked on each visit.
     */
    private var selected = false

    private var timer: CountDownTimer? = null
    override fun initView() {
        super.initView()


        findViewById<TextView>(R.id.tv_title)?.text = "账号注销"

        val drawable = GradientDrawable()
        drawable.setColor(Color.parseColor("#FC4C5A"))
        // The red background gets a 4dp corner radius, read from the dimension resources and
        // converted to pixels.
        drawable.cornerRadius = resources.getDimensionPixelSize(R.dimen.dp_4).toFloat()

        findViewById<TextView>(R.id.tv_unsubscribe)?.background = drawable
        findViewById<LinearLayout>(R.id.back)?.setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_select)?.setOnClickListener {
            if (selected) {
                selected = false
                findViewById<ImageView>(R.id.iv_select)?.setImageResource(R.mipmap.ic_check_unselected)
            } else {
                selected = true
                findViewById<ImageView>(R.id.iv_select)?.setImageResource(R.mipmap.ic_check_selected)
            }
        }

        findViewById<TextView>(R.id.tv_unsubscribe)?.setOnClickListener {
            if (!selected) {
                ToastUtils.showToast(this, "请仔细阅读并勾选账号注销声明")
            } else {
                confirmUnsubscribe()
            }
        }

        loadUnsubscribeText()
    }

    private fun loadUnsubscribeText() {

        // Both requests send an empty parameter map.
        val param = HashMap<String, String>()
        HttpUtil.postData(
            "user/getUnsubscribeText",
            param,
            UnsubscribeTextModel::class.java
        )
            .subscribe(object : HttpObserver<Any>() {
                override fun onNext(response: Any) {
                    showText(response as UnsubscribeTextModel)
                }

                // Load errors are ignored, so the statement area keeps whatever the layout shows.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    private fun showText(t: UnsubscribeTextModel) {
        val content = t.content
        if (content != null) {
            // Server text uses the literal two characters /n for line breaks, and ignoreCase also
            // matches /N. For example, "a/nb" shows as a and b on two lines.
            findViewById<TextView>(R.id.tv_unsubscribe_text)?.text = content.replace("/n", "\n", true)
        }
    }

    private fun confirmUnsubscribe() {

        val param = HashMap<String, String>()
        HttpUtil.postData(
            "user/unsubscribe",
            param,
            Any::class.java
        )
            .subscribe(object : HttpObserver<Any>() {
                // The countdown starts first. Then the stored token and user info are emptied, and
                // "unsubscribe" is passed to EventBus.getDefault().post.
                override fun onNext(response: Any) {
                    startCountdown()
                    clearLoginData()
                }

                // On failure nothing is cleared and selected stays true, so the user can tap
                // again.
                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@UnSubscribeActivity, "网络异常，请重新再试")
                }

                override fun onComplete() {
                    super.onComplete()
                }
            })
    }

    private fun startCountdown() {
        findViewById<ConstraintLayout>(R.id.cl_time)?.visibility = View.VISIBLE
        // Ticks every 100 ms over 5000 ms; second comes from integer division, so 4950 ms shows 4
        // and 3999 ms shows 3.
        timer = object : CountDownTimer(5000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                if (second > 0) {
                    val time = "跳转" + second + "秒后自动登出......"
                    val tvTime = findViewById<TextView>(R.id.tv_time)
                    tvTime?.text = time
                    tvTime?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_time)?.visibility = View.GONE
                    finish()
                }
            }

            override fun onFinish() {

            }
        }.start()
    }

    private fun clearLoginData() {

        //清空token
        SpUtil.getInstance().putString(SpUtil.keyUserToken, "")
        //清空用户数据
        SpUtil.getInstance().putString(SpUtil.keyUserInfo, "")
        EventBus.getDefault().post("unsubscribe")
    }

    override fun onRefresh(type: String) {

    }

    override fun getLayoutId() = R.layout.activity_unsubscribe

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks that would touch views or call finish after destruction.
        timer?.let {
            it.cancel()
            timer = null
        }
    }
}
