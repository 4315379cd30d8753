/*
 * Binds one MyShopGoods to a goods row: name, price, unit, count, thumbnail and a comment label
 * shown according to isShowEvaluate; clicks on the label and the row container are reported as
 * child clicks to whoever owns the adapter.
 */
package com.mivetia.rancher.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.MyShopGoods

//商品
class MyOrderAdapter(layoutId: Int) : BaseQuickAdapter<MyShopGoods, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder?, bean: MyShopGoods?) {
        helper?.setText(R.id.tv_goods_name, bean?.goodsName)
        helper?.setText(R.id.tv_money, bean?.pirceStr)
        helper?.setText(R.id.tv_stockUnit, "/${bean?.stockUnit}")
        helper?.setText(R.id.tv_goods_count, "x${bean?.count.toString()}")
        Glide.with(mContext)
            .load(bean?.smallPic)
            .placeholder(R.mipmap.default_f)
            .into(helper!!.getView<ImageView>(R.id.iv_goods_img))

        val layout = helper.getView<RelativeLayout>(R.id.layout_content)
        layout.isEnabled = false

        // In this library the boolean means visible, so true shows the label; a null bean or a
        // null isShowEvaluate throws.
        helper.setGone(R.id.lable_comment, bean!!.isShowEvaluate!!)
        helper.addOnClickListener(R.id.lable_comment)
        helper.addOnClickListener(R.id.rl_order_contain)
    }
}
