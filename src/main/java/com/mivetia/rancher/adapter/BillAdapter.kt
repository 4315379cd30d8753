/*
 * Lists feeding-bill entries, each showing the period in days, the interest amount and a fixed
 * advanced status.
 */
package com.mivetia.rancher.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.BackBillBean

/**
 * 饲养账单
 */
class BillAdapter : BaseQuickAdapter<BackBillBean, BaseViewHolder> {
    protected constructor() : super(0) {}

    override fun convert(helper: BaseViewHolder, item: BackBillBean) {
        helper.setText(R.id.tv_breeding_period, "饲养" + item.limit_days + "天获得预期年化回报")
                .setText(R.id.tv_breeding_amount, item.interest_amount)
                .setText(R.id.tv_breeding_status, "已预支")

        // Rows are striped by one-based position: odd rows use color_fff and even rows use
        // cfffafa, so the first row is color_fff and the second is cfffafa.
        if ((helper.position + 1) % 2 != 0) {
            helper.setBackgroundColor(R.id.ll_bill_item, mContext.resources.getColor(R.color.color_fff))
        } else {
            helper.setBackgroundColor(R.id.ll_bill_item, mContext.resources.getColor(R.color.cfffafa))
        }
    }
}
