/*
 * Fills list rows from MyCowBean orders with fixed label prefixes, dates, amount, status text and
 * a photo loaded through ImageLoader. convert passes each row to bindFeedData. The stay_time_tag
 * text comes from the stayTimeTag field, not from the bean.
 */
package com.mivetia.rancher.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.MyCowBean
import com.mivetia.rancher.utils.ImageLoader
import com.mivetia.rancher.utils.SexLabels

class MyFeedAdapter protected constructor() : BaseQuickAdapter<MyCowBean, BaseViewHolder>(0) {

    public override fun convert(vh: BaseViewHolder, myCowBean: MyCowBean) {
        bindFeedData(vh, myCowBean)
    }

    protected fun bindFeedData(helper: BaseViewHolder, bean: MyCowBean?) {
        helper?.setText(2131297461, "订单编号：" + bean?.orderNo)
        // sex and path are read with non-null assertions, so a bean without them throws while
        // binding.
        helper?.setText(R.id.sex, "性别：" + SexLabels.getSexLabel(bean?.sex!!))
        helper?.setText(R.id.create_date, "下单时间：" + bean?.createDateStr)
        helper?.setText(2131296452, "耳标号：" + bean?.earNumber)
        ImageLoader.loadImage(mContext, helper?.getView<ImageView>(R.id.avatar), bean?.path!!)
        helper?.setText(R.id.stay_time, bean?.updateDateStr)
        helper?.setText(R.id.stay_time_tag, stayTimeTag)
        helper?.setText(R.id.amount, bean?.amountStr)
        helper?.setText(R.id.tv_order_des, bean?.orderStatusStr)
    }

    /**
     * Shared by every row and written as-is into stay_time_tag, so null yields an empty label.
     */
    private var stayTimeTag: String? = null
}
