/*
 * Loads one order by its investmentId extra and fills the page through showOrderHeader. That
 * function is top-level so that the unpaid-order screen, which uses the same layout, fills its
 * header the same way. Of the type constants, only typeCanceled changes anything in this screen:
 * the title.
 */
package com.mivetia.rancher.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.bean.MyOrderDetail
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.ToastUtils
import unnamed.RefreshActivity

/**
 * 订单详情 of a paid or cancelled "my ranch" order (investment/getOrderDetail). Started with
 * "investmentId" and "type", one of the type constants below.
 */
class MyFeedDetailActivity : RefreshActivity() {
    companion object {
        const val typeNormal = "normal"
        const val typeCanceled = "canceled"
        const val PAID_DETAIL = "paid"
        const val COST_DETAIL = "cost"

        /** The feed status at which a cow may be put up for sale. */
        const val pendingStatus = 0
    }

    override fun getLayoutId(): Int = R.layout.activity_my_pinbulls_detail

    override fun initView() {
        super.initView()
        // Any other type, or no type extra at all, gets the general title.
        findViewById<TextView>(R.id.tv_title).text =
            if (intent.getStringExtra("type") == typeCanceled) "已取消订单" else "订单详情"
        findViewById<View>(R.id.back).setOnClickListener { handleBack() }
        // Read as investmentId but sent as investId; a missing extra sends "0".
        val params = hashMapOf("investId" to intent.getIntExtra("investmentId", 0).toString())
        HttpUtil.getData("investment/getOrderDetail", params, MyOrderDetail::class.java)
            .subscribe(object : HttpObserver<MyOrderDetail>() {
                override fun onNext(t: MyOrderDetail) {
                    showOrderHeader(this@MyFeedDetailActivity, t)
                }

                override fun onError(e: Throwable) {
                    ToastUtils.showToast(this@MyFeedDetailActivity, e.message.toString())
                }

                override fun onFinish() {
                    startActivity(Intent(this@MyFeedDetailActivity, PwdLoginActivity::class.java))
                }
            })
    }

    override fun onRefresh(tag: String) {
    }
}

/**
 * Fills the parts an order detail page (activity_my_pinbulls_detail) shares: status, order number,
 * the cow's picture and lines.
 */
@SuppressLint("SetTextI18n")
fun showOrderHeader(activity: Activity, detail: MyOrderDetail) {
    // Only this call makes the content block visible, so a failed load leaves it as it was.
    activity.findViewById<View>(R.id.rl_pin_detail_content).visibility = View.VISIBLE
    activity.findViewById<TextView>(R.id.tv_order_sstate_des).text = detail.statusDesc
    activity.findViewById<TextView>(R.id.tv_statusDesc).text = detail.statusDescExtend
    // Each line is a label, a full-width colon and a value. A null field prints as "null" through
    // string concatenation.
    activity.findViewById<TextView>(R.id.tv_orderr).text = "订单编号：" + detail.orderNo
    activity.findViewById<TextView>(R.id.tv1).text = detail.titleLable + "：" + detail.title
    activity.findViewById<TextView>(R.id.tv2).text = detail.totalAmountLabel + "：" + detail.amountStr
    activity.findViewById<TextView>(R.id.tv3).text = detail.earNumberLabel + "：" + detail.earNumber
    activity.findViewById<TextView>(R.id.tv4).text = detail.submitDateLabel + "：" + detail.createDateStr
    // Making tv4 visible here means the submit date shows on both screens that use this header.
    activity.findViewById<TextView>(R.id.tv4).visibility = View.VISIBLE
    ImageLoader.loadImage(activity, activity.findViewById(R.id.cow_img), detail.path)
}
