/*
 * Loads one unpaid order in initView and keeps it in detail, so the pay and cancel buttons act
 * only once it is set. Paying starts with loadPaymentChannels and continues through the overridden
 * hooks. onPayChannels builds the PayDialog, whose callback calls recharge. onRechargeResult asks
 * for a verification code, and onFuiouResult closes this screen and opens the pay result page.
 */
package com.mivetia.rancher.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.Byean
import com.mivetia.rancher.bean.CommonBean
import com.mivetia.rancher.bean.MyOrderDetail
import com.mivetia.rancher.bean.PayBean
import com.mivetia.rancher.bean.PayChannel
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import com.mivetia.rancher.utils.WebJumpUtils
import unnamed.BaseTradeActivity
import unnamed.PayDialog
import unnamed.PromptDialog

/**
 * 待支付订单详情 of a "my ranch" order (investment/getOrderDetail) with its pay and cancel bar.
 * Started with "investId", "orderType" and, from the list, "amountLable".
 */
class MyCowNoPayDetailActivity : BaseTradeActivity() {
    private var detail: MyOrderDetail? = null
    private lateinit var dialog: PromptDialog

    override fun getLayoutId(): Int = R.layout.activity_my_pinbulls_detail

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_title).text = "详情"
        findViewById<View>(R.id.back).setOnClickListener { handleBack() }
        findViewById<View>(R.id.tv_pay_order).setOnClickListener {
            // Paying always uses orderType "investment", while cancelling sends the orderType
            // extra.
            detail?.let { loadPaymentChannels(hashMapOf("orderType" to "investment", "orderNo" to it.orderNo)) }
        }
        findViewById<View>(R.id.tv_cancel_order).setOnClickListener { detail?.let { showCancelDialog(it.orderNo) } }
        // A missing investId extra sends "0".
        val params = hashMapOf("investId" to intent.getIntExtra("investId", 0).toString())
        HttpUtil.getData("investment/getOrderDetail", params, MyOrderDetail::class.java)
            .subscribe(object : HttpObserver<MyOrderDetail>() {
                @SuppressLint("SetTextI18n")
                override fun onNext(t: MyOrderDetail) {
                    detail = t
                    showOrderHeader(this@MyCowNoPayDetailActivity, t)
                    // Runs after showOrderHeader so that, when the list passed amountLable, tv2's
                    // server label is overwritten with it. Without the extra, tv2 keeps the
                    // header's text.
                    intent.getStringExtra("amountLable")?.let {
                        findViewById<TextView>(R.id.tv2).text = it + "：" + t.amountStr
                    }
                    // The pay/cancel bar shows only at orderStatus 0; any other status hides it.
                    findViewById<View>(R.id.ll_nopay).visibility = if (t.orderStatus == 0) View.VISIBLE else View.GONE
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@MyCowNoPayDetailActivity, e.message.toString())
                }

                override fun onFinish() {
                    startActivity(Intent(this@MyCowNoPayDetailActivity, PwdLoginActivity::class.java))
                }
            })
    }

    override fun onPayChannels(bean: PayChannel) {
        // The channel bean is tagged with this order before PayDialog reads it. detail is set by
        // then, because the pay button only calls loadPaymentChannels inside detail?.let.
        bean.payType = "investment"
        bean.orderNo = detail!!.orderNo
        dialogPayWay = PayDialog(this, bean)
        dialogPayWay.setPayCallback { _, _ ->
            showLoading("")
            // The order number comes from detail and the pay code from the dialog, both read when
            // the user confirms.
            recharge(detail!!.orderNo, "investment", dialogPayWay.payCode, "mycowList", "")
        }
        dialogPayWay.show()
    }

    override fun onRechargeResult(bean: Byean) {
        // The verify-code dialog takes the mobile number and order number from the recharge
        // answer.
        showVerifyCodeDialog(bean.mobile!!, bean.orderNo!!)
    }

    override fun onRechargeError(errorMsg: String) {
        // recharge has already shown the message.
    }

    override fun onFuiouResult(bean: PayBean, orderNo: String) {
        // The screen finishes before the result page opens, so back from that page does not return
        // here.
        finish()
        WebJumpUtils.openWebview(this, bean.payResult, "mycowList")
    }

    private fun showCancelDialog(orderNo: String) {
        // Stored in the field so the button lambdas can dismiss this same dialog.
        dialog = PromptDialog(this)
            .setContent("确认取消订单？")
            .setLeftButton("否") { dialog.dismiss() }
            .setRightButton("是") {
                dialog.dismiss()
                cancelOrder(orderNo)
            }
    }

    private fun cancelOrder(orderNo: String) {
        // A missing orderType extra is sent as an empty string.
        val params = hashMapOf("orderNo" to orderNo, "orderType" to (intent.getStringExtra("orderType") ?: ""))
        showLoading("")
        HttpUtil.postData("investment/cancelOrder", params, CommonBean::class.java)
            .subscribe(object : HttpObserver<CommonBean>() {
                override fun onNext(t: CommonBean) {
                    dismissLoading()
                    ToastUtils.showToast(this@MyCowNoPayDetailActivity, "取消成功")
                    // After a successful cancel, the screen leaves through handleBack, the same
                    // path as the back arrow.
                    handleBack()
                }

                override fun onError(e: Throwable) {
                    dismissLoading()
                    ToastUtils.showToast(this@MyCowNoPayDetailActivity, e.message.toString())
                }
            })
    }

    override fun onRefresh(tag: String) {
    }
}
