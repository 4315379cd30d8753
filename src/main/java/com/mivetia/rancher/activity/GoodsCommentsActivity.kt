/*
 * Shows the goods-comments layout under the fixed title "商品评价", and its refresh hook does nothing
 * with the given string.
 */
package com.mivetia.rancher.activity

import android.widget.TextView

import com.mivetia.rancher.R

import unnamed.RefreshActivity

class GoodsCommentsActivity : RefreshActivity() {

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_title).text = "商品评价"
    }


    override fun getLayoutId(): Int = R.layout.activity_goods_comments

    override fun onRefresh(str: String) {

    }


}
