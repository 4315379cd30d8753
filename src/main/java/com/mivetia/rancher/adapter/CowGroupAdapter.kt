/*
 * Binds one feed card: image with a placeholder, labels, the two figures with a resized last
 * character, a count shown only in one display type, a sex icon, a new-customer badge and a
 * divider. The divider is hidden on the last row.
 */
package com.mivetia.rancher.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.FeedDatas
import com.mivetia.rancher.utils.SpanUtils

class CowGroupAdapter protected constructor() :
    BaseQuickAdapter<FeedDatas, BaseViewHolder>(0) {


    private var displayType = 0

    override fun convert(holder: BaseViewHolder?, item: FeedDatas?) {
        bindFeed(holder, item)
    }

    protected fun bindFeed(holder: BaseViewHolder?, item: FeedDatas?) {
        Glide.with(mContext).load(item?.littleImagePath).placeholder(R.mipmap.default_f)
            .into(holder?.getView<ImageView>(R.id.littleImagePath)!!)
        holder?.setText(R.id.producttypestr, item?.productTypeStr)
        // The sy label is visible only for a non-null, non-empty investedPointLabel.
        if (item?.investedPointLabel != null && !item?.investedPointLabel!!.isEmpty()) {
            holder!!.setVisible(R.id.sy, true)
        } else {
            holder!!.setVisible(R.id.sy, false)
        }
        holder.setText(R.id.sy, item?.investedPointLabel)
        holder.setText(R.id.limitDayLable, item?.limitDayLabel)
        holder.setText(R.id.nhxx, item?.annualizedLabel)
        // Both strings must be non-null or the !! throws. For "8.5%" (length 4) the range 3 to 4
        // covers only "%", sized by factor 0.4.
        val annualizedStr = item!!.annualizedStr!!
        var len = annualizedStr.length
        holder.setText(R.id.annualizedStr, SpanUtils.instance.setRelativeSize(annualizedStr, 0.4f, len - 1, len))
        val limitDayStr = item.limitDayStr!!
        len = limitDayStr.length
        holder.setText(R.id.limitDayStr, SpanUtils.instance.setRelativeSize(limitDayStr, 0.6f, len - 1, len))
        // The bullsCountStr view is shown only when displayType is 3.
        if (displayType == 3) {
            //群牛流程
            holder.setVisible(R.id.qun_counts, true)
            holder.setText(R.id.qun_counts, item.bullsCountStr)
        } else {
            holder.setVisible(R.id.qun_counts, false)
        }
        holder.setText(R.id.total_amount, item.buttonLabel)
        //判断是不是公牛,0公牛，1母牛
        val chooseImageView = holder.getView<ImageView>(R.id.choose_image)
        //判断是公牛还是母牛
        if (item.sex == 1) {
            //母
            chooseImageView.setBackgroundResource(R.mipmap.cow)
        }
        if (item.sex == 0) {
            //公
            chooseImageView.setBackgroundResource(R.mipmap.bull)
        }
        //newcustom选项0,老用户，1新用户
        val newCustom = item.noob
        // The new-customer badge shows only when noob equals 1.
        holder.setGone(R.id.iv_new_customer, newCustom == 1)
        //最后一个隐藏
        if (holder.position == data.size - 1) {
            holder.setGone(R.id.tv_line, false)
        } else {
            holder.setGone(R.id.tv_line, true)
        }
    }
}
