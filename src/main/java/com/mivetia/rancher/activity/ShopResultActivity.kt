/*
 * Shows the outcome of a purchase from the "state" intent extra. State 1 shows the success look
 * and the order info block, and lists the goods from the "data" extra when it is present. Any
 * other state shows the failure look with the passed error message. The action button and the back
 * control both route onward from this screen.
 */
package com.mivetia.rancher.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.mivetia.rancher.R
import com.mivetia.rancher.adapter.KeyValueAdapter
import com.mivetia.rancher.bean.KeyValue

import kotlinx.android.synthetic.main.activity_shop_result.*

import unnamed.BaseActivity

class ShopResultActivity : BaseActivity(){

    /**
     * Required extra: getStringExtra with !! throws if "orderNo" is missing.
     */
    lateinit var orderNo: String
    lateinit var adapter: KeyValueAdapter
    /**
     * Assigned only on the success path when "data" is present, and read only by initGoodsList,
     * which runs right after that assignment.
     */
    lateinit var goods: ArrayList<KeyValue>

    override fun getLayoutId(): Int {
        return R.layout.activity_shop_result
    }

    override fun initView() {
        super.initView()
        // A missing "state" defaults to 0, which takes the failure branch and makes the button
        // retry.
        var claimState = intent.getIntExtra("state", 0)
        // Falls back to an empty message, so the failure description is blank when no error is
        // passed.
        var errorMsg : String = if (intent.hasExtra("errorMsg")){
            intent.getStringExtra("errorMsg")!!
        }else{
            ""
        }
        orderNo = intent.getStringExtra("orderNo")!!

        if (claimState == 1) {
            if (intent.hasExtra("data")){
                goods = intent.getSerializableExtra("data") as ArrayList<KeyValue>
                initGoodsList()
            }
            claim_icon.setImageResource(R.mipmap.claim_ok)
            tv_title.text = "购买成功"
            tv_state.text = "购买成功！"
            tv_state.setTextColor(resources.getColor(R.color.app_color))
            tv_state_des.text = "您已成功购买"
            ll_order_info.visibility = View.VISIBLE

            bt.text = "前往查看"

        } else {

            claim_icon.setImageResource(R.mipmap.clai_no)
            tv_title.text = "购买失败"
            tv_state.text = "购买失败！"
            tv_state.setTextColor(resources.getColor(R.color.c_app_color))
            tv_state_des.text = errorMsg
            ll_order_info.visibility = View.GONE
            bt.text = "重新下单"
        }
        bt.setOnClickListener {
            // State 0 goes back to order again and success (1) opens the order's detail; for any
            // other value the tap does nothing.
            if (claimState == 0) {
                handleBack()
            } else if (claimState == 1) {
                startActivity(Intent(this, MyShopDetailActivity::class.java).putExtra("orderNo", orderNo))
            }
        }
        back.setOnClickListener {
            handleBack()
        }
    }

    private fun initGoodsList() {
        // An empty list leaves the adapter unset and the RecyclerView with no layout manager.
        if (goods.isNotEmpty()){
            adapter = KeyValueAdapter(R.layout.item_result_layout)
            rv_goods_list.layoutManager = LinearLayoutManager(this)
            rv_goods_list.adapter = adapter
            adapter.addData(goods)
        }
    }

    /**
     * Runs the base back handling and then opens HomeActivity, so both the back control and the
     * state-0 button end on the home screen.
     */
    override fun handleBack() {
        super.handleBack()
        startActivity(Intent(this, HomeActivity::class.java))
    }
}
