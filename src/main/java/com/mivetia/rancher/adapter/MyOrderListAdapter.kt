/*
 * Binds one shipping Package to a row that holds its own nested goods list. Each bind builds a new
 * MyOrderAdapter filled from packageDetails. A goods-row click opens ShopDetailActivity with the
 * goods id, and a comment-label click opens the evaluation web page. The logistics button's click
 * goes to the outer adapter's listener.
 */
package com.mivetia.rancher.adapter

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.activity.ShopDetailActivity
import com.mivetia.rancher.bean.Package
import com.mivetia.rancher.utils.WebJumpUtils

class MyOrderListAdapter(layoutId: Int, private val layoutType: Int) : BaseQuickAdapter<Package, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder?, orderPackage: Package?) {
        val rvGoods = helper?.getView<RecyclerView>(R.id.rv_order_list_goods)
        // A fresh child adapter and layout manager on every bind means a recycled row never keeps
        // or appends to the previous package's goods.
        val childAdapter = MyOrderAdapter(R.layout.item_my_order_layout)
        rvGoods?.layoutManager =
            LinearLayoutManager(mContext)
        rvGoods?.adapter = childAdapter

        helper?.addOnClickListener(R.id.tv_logistics)

        // A null package throws here, before any text is set.
        childAdapter.addData(orderPackage!!.packageDetails)

        //子条目点击事件
        childAdapter.setOnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.rl_order_contain -> {
                    val intent = Intent(mContext, ShopDetailActivity::class.java)
                    val item = childAdapter.data[position]
                    intent.putExtra("goodsId", item.goodId)
                    mContext.startActivity(intent)
                }

                R.id.lable_comment -> {
                    // A null item or null addEvaluateUrl throws; the last argument is passed as
                    // empty.
                    WebJumpUtils.openCommentWebview(mContext, childAdapter.getItem(position)!!.addEvaluateUrl!!, "")
                }
            }
        }

        helper?.setText(R.id.tv_package, orderPackage.pnumStr)
        helper?.setText(R.id.tv_fh_time, orderPackage.sendTimeStr)

        // data is this outer adapter's full package list, so the package number shows only when
        // the order has two or more packages: with one package it is hidden.
        if(data != null && data.size > 1) {
            helper?.setGone(R.id.tv_package, true)
        }else {
            helper?.setGone(R.id.tv_package, false)
        }

        // A null or empty expUrl hides both the logistics button and the shipping time; any other
        // value shows both.
        if(orderPackage.expUrl.isNullOrEmpty()) {
            //快递地址没有就隐藏
            helper?.setGone(R.id.tv_logistics, false)
            helper?.setGone(R.id.tv_fh_time, false)
        } else {
            helper?.setGone(R.id.tv_logistics, true)
            helper?.setGone(R.id.tv_fh_time, true)
        }
    }
}
