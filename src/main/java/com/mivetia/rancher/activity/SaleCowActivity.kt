/*
 * Reuses the pin-bulls order detail layout as a sale confirmation: initView hides the cancel
 * button, relabels the pay button as 确认出售 and loads the order into the header. The button bar is
 * revealed only once the detail arrives, and tapping the button posts both ids to sell the order.
 * A successful sale simply closes the screen, and both requests send the user to the password
 * login from onFinish.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.CommonBean
import com.mivetia.rancher.bean.MyOrderDetail
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import unnamed.RefreshActivity

/**
 * 我要出售, opened from an order's detail buttons with "id" (the project), "investmentId", "title"
 * and, for a group order, "type". Shows the order (investment/getOrderDetail) and puts it on sale
 * (investment/sellOrder), then closes; the detail reloads on return and shows it selling.
 */
class SaleCowActivity : RefreshActivity() {
    override fun getLayoutId(): Int = R.layout.activity_my_pinbulls_detail

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.back).setOnClickListener { handleBack() }
        // Cancelling has no place here; the one action left is the sale.
        findViewById<View>(R.id.tv_cancel_order).visibility = View.GONE
        findViewById<TextView>(R.id.tv_pay_order).text = "确认出售"
        findViewById<View>(R.id.tv_pay_order).setOnClickListener { sell() }
        // A missing investmentId extra falls back to 0 and is sent as "0".
        val params = hashMapOf("investId" to intent.getIntExtra("investmentId", 0).toString())
        HttpUtil.getData("investment/getOrderDetail", params, MyOrderDetail::class.java)
            .subscribe(object : HttpObserver<MyOrderDetail>() {
                override fun onNext(t: MyOrderDetail) {
                    showOrderHeader(this@SaleCowActivity, t)
                    // The action bar is made visible only after the header has been filled.
                    findViewById<View>(R.id.ll_nopay).visibility = View.VISIBLE
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@SaleCowActivity, e.message.toString())
                }

                override fun onFinish() {
                    startActivity(Intent(this@SaleCowActivity, PwdLoginActivity::class.java))
                }
            })
    }

    private fun sell() {
        // projectId comes from the "id" extra; like investId it becomes "0" when the extra is
        // absent.
        val params = hashMapOf("investId" to intent.getIntExtra("investmentId", 0).toString(),
            "projectId" to intent.getIntExtra("id", 0).toString())
        HttpUtil.postData("investment/sellOrder", params, CommonBean::class.java)
            .subscribe(object : HttpObserver<CommonBean>() {
                override fun onNext(t: CommonBean) {
                    // Nothing is shown on success; the screen just closes.
                    finish()
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@SaleCowActivity, e.message.toString())
                }

                override fun onFinish() {
                    startActivity(Intent(this@SaleCowActivity, PwdLoginActivity::class.java))
                }
            })
    }

    /**
     * Nothing to refresh here: the detail is loaded once, in initView.
     */
    override fun onRefresh(tag: String) {
    }
}
