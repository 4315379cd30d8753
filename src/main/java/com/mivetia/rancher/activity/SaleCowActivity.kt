package com.mivetia.rancher.activity

import android.view.View
import android.widget.TextView
import com.mivetia.rancher.R
import unnamed.RefreshActivity

/**
 * 我要出售, opened from an order's detail buttons with "id" (the project), "investmentId", "title"
 * and, for a group order, "type". Nothing in the app shows the sale's own requests, so only the
 * page itself stands here.
 */
class SaleCowActivity : RefreshActivity() {
    override fun getLayoutId(): Int = R.layout.activity_title_frame

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.back).setOnClickListener { handleBack() }
    }

    override fun onRefresh(tag: String) {
    }
}
