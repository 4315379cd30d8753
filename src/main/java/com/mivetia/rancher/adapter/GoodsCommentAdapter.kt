/*
 * Binds FeedDatas goods rows: an image, the ear number after a "耳标号:" prefix, the title, the rate
 * and day strings, the amount followed by "元认领", a flag picked by sex, and a view shown only for
 * newcomers.
 */
package com.mivetia.rancher.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mivetia.rancher.R
import com.mivetia.rancher.bean.FeedDatas

class GoodsCommentAdapter(layoutResId: Int): BaseQuickAdapter<FeedDatas,BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: FeedDatas?) {
        bindGoods(helper,item)
    }

    protected open fun bindGoods(holder: BaseViewHolder?, datas:FeedDatas?) {
        Glide.with(mContext).load(datas?.littleImagePath).into(holder?.getView<ImageView>(R.id.littleImagePath)!!)
        // When the item or its ear_number is null, toString yields the text "null" after the
        // prefix; total_amount below behaves the same way.
        holder?.setText(R.id.home_cow_number,"耳标号:"+datas?.ear_number.toString())
        holder?.setText(R.id.title,datas?.title)
        holder?.setText(R.id.nhxx,datas?.nhxx)
        holder?.setText(R.id.annualizedStr,datas?.annualizedStr)
        holder?.setText(R.id.limitDayStr,datas?.limitDayStr)
        holder?.setText(R.id.total_amount,datas?.total_amount.toString()+"元认领")
        // With a null holder, the cast of null to ImageView throws.
        var sexFlagView = holder?.getView<View>(R.id.iv_sex_flag) as ImageView
       // sex 1 sets the cow image and 0 the bull image. Any other value keeps whatever background
       // a recycled view had.
       if(datas?.sex == 1){
           sexFlagView.setBackgroundResource(R.mipmap.cow)
       }
        if(datas?.sex == 0){
            sexFlagView.setBackgroundResource(R.mipmap.bull)
        }
        if(datas?.noob == 1){
            // The view with this numeric id is shown only when noob is 1 and is gone otherwise.
            holder?.setGone(2131297431,true)
        }else{
            holder?.setGone(2131297431,false)
        }
    }
}
