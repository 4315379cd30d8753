/*
 * Lets the user request a refund for one shop order. initView takes the order detail from the
 * "data" extra, fills the amount labels and the goods list, and shows the frozen, balance and
 * red-envelope rows only when their amounts are positive. The reason field has a live character
 * counter. Commit needs a non-empty reason and then a confirmation in a dialog. The confirmed
 * request is sent by postRefund with the order number and reason; on success it shows a message
 * and closes the screen.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.login.PwdLoginActivity
import com.mivetia.rancher.adapter.MyOrderAdapter
import com.mivetia.rancher.bean.MyShopOrderList
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_my_shop_apply_refund.*
import unnamed.PromptDialog
import unnamed.RefreshActivity
import unnamed.setSelfBackground

/**
 * 申请退款界面
 */
class MyShopApplyRefundActivity : RefreshActivity() {

    /**
     * Order number copied from data and sent as orderNo; only set when the "data" extra is
     * present.
     */
    lateinit var order: String
    lateinit var data: com.mivetia.rancher.bean.MyShopOrderDetail
    lateinit var adapter: MyOrderAdapter
    /**
     * Kept as a field so the dialog's own button listeners can dismiss it.
     */
    lateinit var applyDialog: PromptDialog
    lateinit var titleText: String

    /**
     * This screen ignores every refresh tag.
     */
    override fun onRefresh(str: String) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_shop_apply_refund
    }

    override fun initView() {
        super.initView()
        bt_commit?.let { it.setSelfBackground(R.color.app_color, R.dimen.dimen_4) }
        tv_title.text = "申请退款"
        if (intent.hasExtra("data")) {
            titleText = intent.getStringExtra("title")
            data =
                intent.getSerializableExtra("data") as com.mivetia.rancher.bean.MyShopOrderDetail
            if (data != null) {
                order = data!!.orderNo.toString()
                tv_re_total_m.text = data!!.totalMoneystr
                tv_order_refund.text = "订单编号：" + data!!.orderNo
                data!!.goodsInfoList?.let {
                    // The adapter and layout manager are created only when the goods list has at
                    // least one entry.
                    if (data!!.goodsInfoList!!.size > 0) {
                        adapter = MyOrderAdapter(R.layout.item_my_order_layout)
                        rv_list3.layoutManager = LinearLayoutManager(this)
                        rv_list3.adapter = adapter
                        adapter.addData(data!!.goodsInfoList!!)
                    }
                }
                tv_refundTotalAmountLable.text = data?.refundTotalAmountLable
                // This overwrites the totalMoneystr set above, so the refund total string is what
                // shows.
                tv_re_total_m.text = data?.refundTotalAmountStr
                tv_refundFrozenLable.text = data?.refundFrozenLable
                tv_refundFrozen.text = data?.refundFrozenStr
                tv_refundBlanceLable.text = data?.refundBlanceLable
                tv_refundBlance.text = data?.refundBlanceStr
                //红包
                tv_refundHongbaoLable.text = data?.refundHongbaoLable
                tv_refundHongbao.text = data?.refundHongbaoStr
                // A row is only switched to VISIBLE here and never hidden; "0.00" leaves it as
                // laid out, while "12.5" shows it.
                if (data?.refundFrozen != null && data?.refundFrozen!!.toDouble() > 0)
                    ll_refundFrozen.visibility = View.VISIBLE
                if (data?.refundBlance != null && data?.refundBlance!!.toDouble() > 0)
                    ll_refundBlance.visibility = View.VISIBLE
                if (data?.refundHongbao != null && data?.refundHongbao!!.toDouble() > 0)
                    ll_refundHongbao.visibility = View.VISIBLE


            }
        }
        // The counter shows the current length over 100, for example 37 characters gives "37/100";
        // this watcher does not limit the input itself.
        et_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    tv_text_count.text = s.length.toString() + "/100"
                } else {
                    tv_text_count.text = "0/100"
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        back.setOnClickListener { this.finish() }
        bt_commit.setOnClickListener {
            // An empty reason only shows a toast, and no dialog is built.
            if (et_text.text.toString().isEmpty()) {
                ToastUtils.showToast(this@MyShopApplyRefundActivity, "请输入退款原因")
            } else {
                applyDialog = PromptDialog(this)
                    .setContent("确认提交？")
                    .setRightButton("是",
                        object : PromptDialog.ClickListener {
                            override fun onClick() {
                                applyDialog.dismiss()
                                // The dialog is dismissed before the request starts, and the order
                                // number captured in initView is submitted.
                                postRefund(order)
                            }
                        }).setLeftButton("否", object : PromptDialog.ClickListener {
                        override fun onClick() {
                            applyDialog.dismiss()
                        }
                    })
            }
        }
    }

    /**
     * The reason is read from et_text when the request is built; the response is parsed as
     * MyShopOrderList, but its contents are not read.
     */
    private fun postRefund(orderNo: String) {
        val map: MutableMap<String, String> = mutableMapOf()
        map.put("orderNo", orderNo)
        map.put("reason", et_text.text.toString())
        HttpUtil.postData("refund/apply", map, MyShopOrderList::class.java).subscribe(object : HttpObserver<Any>() {
            override fun onNext(t: Any?) {
                onRefundSubmitted(t as MyShopOrderList)
            }

            fun onRefundSubmitted(t: MyShopOrderList) {
                ToastUtils.showToast(this@MyShopApplyRefundActivity, "申请已提交")
                // handleBack ends in finish, so a successful submit closes the screen.
                handleBack()
            }

            override fun onError(e: Throwable) {
                // A non-empty error message is shown and the screen stays open; a null or empty
                // message closes it instead.
                if (e.message != null && e.message!!.isNotEmpty())
                    ToastUtils.showToast(this@MyShopApplyRefundActivity, e.message!!)
                else
                    handleBack()
            }

            override fun onFinish() {
                super.onFinish()
                startActivity(
                    Intent(
                        this@MyShopApplyRefundActivity, PwdLoginActivity::class.java
                    )
                )
            }
        })
    }

    /**
     * Runs the parent's back handling first, then finishes this activity.
     */
    override fun handleBack() {
        super.handleBack()
        finish()

    }

}
