/*
 * Shows the interest bill of one investment, whose id arrives as the "investId" intent extra.
 * initListener reads that id, using 0 when it is absent. loadBillDetail then fetches
 * investment/getInterestDetail and writes the reply's strings into text views found through
 * findCachedView.
 */
package com.mivetia.rancher.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.BackBillBean
import com.mivetia.rancher.http.HttpUtil
import com.mivetia.rancher.utils.HttpObserver
import com.mivetia.rancher.utils.ToastUtils
import unnamed.BaseActivity

/**
 * 收益账单
 */
class BackBillActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_back_bill

    override fun initView() {
        super.initView()
        (findCachedView(R.id.tv_title) as TextView).setText("收益账单")
        (findCachedView(R.id.back) as LinearLayout).setOnClickListener {
            finish()
        }
    }

    private var investId = 0
    override fun initListener() {
        super.initListener()
        investId = intent.getIntExtra("investId",0)
        loadBillDetail(investId)
    }

    private fun loadBillDetail(id: Int) {
        var  params: MutableMap<String, String> = HashMap()
        params["investId"] = id.toString()
        HttpUtil.getData("investment/getInterestDetail",params,BackBillBean::class.java)
                .subscribe(object : HttpObserver<BackBillBean>(){
                    @SuppressLint("SetTextI18n")
                    override fun onNext(t: BackBillBean) {
                        (findCachedView(R.id.tv_ann) as TextView).setText(t.annualized)
                        (findCachedView(R.id.tv_bill1) as TextView).setText(t.interestStr)
                        (findCachedView(R.id.tv_bill_money) as TextView).setText(t.interestAmountStr)
                        (findCachedView(R.id.tv_bill_state) as TextView).setText(t.status)
                        // The label texts come from labelObject. When it is null, those rows and
                        // the order number keep whatever the layout already shows.
                        if (t.labelObject!=null){
                            (findCachedView(R.id.tv_order_id) as TextView).setText(t.labelObject!!.orderNo+"："+t.orderNo)
                            (findCachedView(R.id.tv1) as TextView).setText(t.labelObject!!.amount)
                            (findCachedView(R.id.tv2) as TextView).setText(t.labelObject!!.limitDays)
                            (findCachedView(R.id.tv3) as TextView).setText(t.labelObject!!.annualized)
                            (findCachedView(R.id.tv4) as TextView).setText(t.labelObject!!.status)
                            (findCachedView(R.id.tv5) as TextView).setText(t.labelObject!!.interestStr)
                            (findCachedView(R.id.tv_tips) as TextView).setText(t.labelObject!!.tips)
                        }
                        (findCachedView(R.id.tv_claim_money) as TextView).setText(t.amountStr)
                        (findCachedView(R.id.tv_limit_day) as TextView).setText(""+t.limitDays)
                    }

                    override fun onError(e: Throwable) {
                        // An error that carries no message shows no toast.
                        ToastUtils.showToast(this@BackBillActivity,e.message ?: "")
                    }

                })
    }

    //-----------------------View对象缓存------------------
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Caches each view after its first findViewById. A null result is looked up again on the next
     * call.
     */
    fun findCachedView(id: Int): View? {
        var v: View? = null
        if (viewCache == null)
            viewCache = HashMap()
        v = viewCache!![id]
        if (v == null) {
            v = findViewById<View>(id)
            viewCache!![id] = v
        }
        return v
    }
}
