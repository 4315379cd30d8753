/*
 * Hosts a single MyRedPacketFragment in fl_content, built with an empty first argument and "2",
 * under a fixed title. onRefresh does nothing here.
 */
package com.mivetia.rancher.activity

import android.view.View
import android.widget.TextView
import com.mivetia.rancher.R
import com.mivetia.rancher.fragment.MyRedPacketFragment
import unnamed.RefreshActivity

/**
 * 失效优惠券: the red packets and coupons no longer usable (hongbao/list status "2", every type),
 * in the list of MyCouponsActivity's tabs.
 */
class MyDisableCouponActivity : RefreshActivity() {
    override fun getLayoutId(): Int = R.layout.activity_title_frame

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_title).text = "失效优惠券"
        // Back goes through handleBack, like the other RefreshActivity screens, rather than a bare
        // finish.
        findViewById<View>(R.id.back).setOnClickListener { handleBack() }
        supportFragmentManager.beginTransaction().add(R.id.fl_content, MyRedPacketFragment("", "2")).commit()
    }

    override fun onRefresh(tag: String) {
    }
}
