/*
 * Binds LableDetail items to rows with an icon and a title, coloured darker when show converts to
 * 1 and lighter otherwise. The constructor's lineStyle controls the ver_line divider: 1 shows it
 * only after even positions that are not last, 0 hides it, and other values leave it as the layout
 * has it.
 */
package com.mivetia.rancher.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.LableDetail

class FeedDetailAdapter(layoutResId: Int, private val lineStyle: Int): BaseQuickAdapter<LableDetail,BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder?, item: LableDetail?) {
        bindDetail(holder,item)
    }

    protected open fun bindDetail(holder: BaseViewHolder?, detail: LableDetail?) {
        // detail is force-unwrapped, so a null item throws.
        Glide.with(mContext).load(detail!!.pictureUrl).into(holder?.getView<ImageView>(R.id.iv_tag)!!)
        holder?.setText(R.id.tv_location,detail.title)
        if(detail.show?.toInt() == 1){
            holder?.setTextColor(R.id.tv_location,mContext.resources.getColor(R.color.c333333))
        }else{
            holder?.setTextColor(R.id.tv_location,mContext.resources.getColor(R.color.c999999))
        }
        if(lineStyle == 1){
            // Example: with 5 items, positions 0 and 2 show the divider, while 1 and 3 (odd) and 4
            // (the last) hide it.
            if (holder!!.position % 2 != 0 || holder.position+1 == mData.size)
                holder.setGone(R.id.ver_line,false)
            else
                holder.setGone(R.id.ver_line,true)
        }
        if(lineStyle == 0){
            // setVisible false makes the view invisible, keeping its space, unlike the setGone
            // used in style 1.
            holder?.setVisible(R.id.ver_line,false)
        }
    }
}
